/*
 * Robolectric tests of the call blocker: the activity's recent and blocked lists, blocking by
 * tapping a row, typing a number or picking a contact, and the phone-state receiver ending calls
 * from blocked numbers. Content-resolver queries are answered by RoboCursor objects registered per
 * URI. Every dialog is confirmed through its positive button after the looper has been idled.
 */
package com.cymezo.ms.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.BlockedNoManager;
import com.cymezo.ms.models.BlockedNo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallBlockerTest {
    /**
     * Field initialisers run for each test instance, so every test works with the application of
     * its own run.
     */
    Application app = RuntimeEnvironment.getApplication();
    BlockedNoManager blocked = BlockedNoManager.getInstance(app);

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void cursor(Uri uri, List<String> columns, Object[]... rows) {
        RoboCursor c = new RoboCursor();
        c.setColumnNames(columns);
        // Each Object[] is one row, with its values in the order of the column names.
        c.setResults(rows);
        shadowOf(app.getContentResolver()).setCursor(uri, c);
    }

    AlertDialog dialog() {
        idle();
        // Idles first, so a dialog shown from posted work exists before the latest one is read.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** taps the row of that list and confirms */
    void tapRow(CallBlockerActivity a, int type, int position) {
        RecyclerView list = a.fragments[type].getView().findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ok(dialog());
    }

    Drawable circle(CallBlockerActivity a, int position) {
        RecyclerView list = a.fragments[CallsFragment.RECENT_CALLS].getView().findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_call_tag).getBackground();
    }

    void typeNumber(CallBlockerActivity a, String number) {
        a.fragments[1].getView().findViewById(R.id.fab_enter_no).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.edt_phone_no)).setText(number);
        ok(d);
    }

    @Test
    public void callBlockerGroupsRecentCallsBlocksUnblocksAndTakesNumbers() {
        // Three calls from two numbers: 5551001 incoming and missed, and Ann's 5552002 outgoing,
        // with the newest first by DATE.
        cursor(Calls.CONTENT_URI, Arrays.asList(Calls.CACHED_NAME, Calls.NUMBER, Calls.TYPE, Calls.DATE),
                new Object[]{null, "5551001", 1, 3000L}, new Object[]{null, "5551001", 3, 2000L},
                new Object[]{"Ann", "5552002", 2, 1000L});
        // without the call log permission the recent list stays empty
        assertEquals(0, Robolectric.setupActivity(CallBlockerActivity.class).fragments[CallsFragment.RECENT_CALLS].adapter.getItemCount());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALL_LOG);
        CallBlockerActivity a = Robolectric.setupActivity(CallBlockerActivity.class);
        idle();
        CallsAdapter recent = a.fragments[CallsFragment.RECENT_CALLS].adapter;
        CallsAdapter blockedList = a.fragments[CallsFragment.BLOCKED_CALLS].adapter;
        // Calls are grouped by number: two rows, the first with a total of 2.
        assertEquals(2, recent.getItemCount());
        assertEquals(2, recent.callLogs.get(0).getTotal());
        assertNotSame(circle(a, 0).getColorFilter(), circle(a, 1).getColorFilter());

        // Position 1 is Ann's row. Confirming its dialog blocks her number, and the blocked list
        // shows it under her cached name.
        tapRow(a, CallsFragment.RECENT_CALLS, 1);
        assertTrue(blocked.isBlocked("5552002"));
        assertEquals("Ann", blockedList.callLogs.get(0).getCallersName());
        // Tapping the entry in the blocked list and confirming unblocks it and empties that list.
        tapRow(a, CallsFragment.BLOCKED_CALLS, 0);
        assertFalse(blocked.isBlocked("5552002"));
        assertEquals(0, blockedList.getItemCount());

        // Text that is not a phone number is refused with a toast and stored nowhere.
        typeNumber(a, "call me");
        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, blockedList.getItemCount());
        typeNumber(a, "5553003");
        // Entering the same number twice keeps one stored entry and one row, so duplicates are
        // ignored.
        typeNumber(a, "5553003");
        assertEquals(1, blocked.loadAll().size());
        assertEquals(1, blockedList.getItemCount());

        // a picked contact's number comes back to the activity
        a.fragments[1].getView().findViewById(R.id.fab_pick_contact).performClick();
        // The pick button starts an activity for result, and that intent is needed to address the
        // reply.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        // The returned data URI is queried for Phone.NUMBER, so a cursor registered there supplies
        // the picked number.
        cursor(contact, Arrays.asList(Phone.NUMBER), new Object[]{"5554004"});
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertTrue(blocked.isBlocked("5554004"));
        // The picked number joins 5553003 in the blocked list.
        assertEquals(2, blockedList.getItemCount());
    }

    Intent ringing(String number) {
        // Builds the broadcast the system sends when a call rings, including the caller's number.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    @Test
    public void ringingBlockedNumberIsEndedOthersNot() {
        // Stored with punctuation and a +1 prefix, yet the ten-digit ringing number below still
        // matches it, so numbers are compared loosely rather than as exact strings.
        blocked.add(new BlockedNo(null, "+1 555-100-1001"));
        // the manifest's receiver gets the broadcast; ending the call fails here without crashing it
        app.sendBroadcast(ringing("5551001001"));
        idle();

        final List<Boolean> ended = new ArrayList<>();
        // The subclass records each endIncomingCall result, so the test can tell whether the
        // receiver tried to end the call and what that attempt returned.
        PhoneStateReceiver receiver = new PhoneStateReceiver() {
            @Override
            boolean endIncomingCall() {
                ended.add(super.endIncomingCall());
                return ended.get(0);
            }
        };
        receiver.onReceive(app, ringing("5559999999"));
        // 5559999999 is not blocked, so no attempt is made to end the call.
        assertTrue(ended.isEmpty());
        receiver.onReceive(app, ringing("5551001001"));
        // this host has no telephony endCall
        assertEquals(Arrays.asList(false), ended);
    }
}
