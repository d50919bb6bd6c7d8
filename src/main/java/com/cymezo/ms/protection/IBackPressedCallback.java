/*
 * Lets a fragment take over the host activity's back-button handling.
 */
package com.cymezo.ms.protection;

public interface IBackPressedCallback {
    void backPressed();
}
