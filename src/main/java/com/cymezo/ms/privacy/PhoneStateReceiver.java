/*
 * When the phone starts ringing, compares the incoming number with every stored blocked number
 * and, on a match, ends the call through the hidden ITelephony interface reached by reflection.
 * onReceive saves the broadcast's context in a field that both helpers read, so they work only
 * after onReceive has set it. Every other phone state is ignored.
 */
package com.cymezo.ms.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.cymezo.ms.dbman.BlockedNoManager;
import com.cymezo.ms.models.BlockedNo;

import java.lang.reflect.Method;
import java.util.List;

public class PhoneStateReceiver extends BroadcastReceiver {

    TelephonyManager tm;
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state.contentEquals(TelephonyManager.EXTRA_STATE_RINGING)) {
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (isBlockedIncomingNo(incomingNumber)) endIncomingCall();
        }
    }

    /**
     * Reloads the full blocked list on every call. PhoneNumberUtils.compare tolerates formatting
     * differences between the two numbers. The loop stops at the first match.
     */
    boolean isBlockedIncomingNo(String phoneNo) {
        List<BlockedNo> blockedNos = BlockedNoManager.getInstance(context).loadAll();
        boolean blocked = false;
        for (BlockedNo blockedNo : blockedNos) {
            if (PhoneNumberUtils.compare(phoneNo, blockedNo.getPhoneNumber())) {
                blocked = true;
                break;
            }
        }
        return blocked;
    }

    /**
     * Returns false if any step of the reflective call throws, including a missing method. The
     * result is not used by onReceive.
     */
    boolean endIncomingCall() {

        boolean success = true;
        try {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Looks up the runtime TelephonyManager class by name so its declared, non-public
            // getITelephony method can be found.
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            // getITelephony is not public, so it must be made accessible before invoke can call
            // it.
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(tm);

            telephonyService.endCall();

        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
