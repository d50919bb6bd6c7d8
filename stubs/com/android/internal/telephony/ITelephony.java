/*
 * Compile-time stand-in for the device's telephony service interface: Android 35's copy has no endCall(). At run
 * time the host's own copy is loaded.
 */
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
