/*
 * Shows two CallsFragment tabs, recent calls and blocked numbers, and acts as their callback. add
 * and remove change the blocked_nos table first and then the blocked list's fragment.
 * onActivityResult turns a picked contact into a CallLog and sends it through add, so every block
 * passes the same duplicate check. TabsAdapter fills the fragments array as the pager creates each
 * tab.
 */
package com.cymezo.ms.privacy;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.BlockedNoManager;
import com.cymezo.ms.extras.Utils;
import com.cymezo.ms.models.BlockedNo;
import com.cymezo.ms.models.CallLog;

/**
 * The call blocker: the recent calls and the blocked numbers in two tabs.
 */
public class CallBlockerActivity extends AppCompatActivity implements CallsFragment.ICallsCallBack {

    //the two lists as the view pager made them, indexed by RECENT_CALLS and BLOCKED_CALLS
    CallsFragment[] fragments = new CallsFragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_blocker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Call Blocker");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // Titles are matched to positions by order, so position 0 gets "Recent calls".
        viewPager.setAdapter(new TabsAdapter<CallsFragment>(getSupportFragmentManager(), fragments,
                "Recent calls", "Blocked numbers") {
            @Override
            public Fragment getItem(int position) {
                return CallsFragment.newInstance(position);
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Blocks the number of the call log, unless it is blocked already
     */
    @Override
    public void add(CallLog callLog, int action) {
        // A number that is already stored returns before anything changes, so neither the table
        // nor the list gets a duplicate. The action argument isn't read.
        if (BlockedNoManager.getInstance(this).isBlocked(callLog.getPhoneNumber()))
            return;
        // The id is null because the table assigns it, and remove later matches the row by number,
        // not by id.
        BlockedNoManager.getInstance(this).add(new BlockedNo(null, callLog.getPhoneNumber()));
        // This is the fragment TabsAdapter recorded when the pager created the blocked tab.
        fragments[CallsFragment.BLOCKED_CALLS].add(callLog);
    }

    /**
     * Unblocks the number of the call log, shown at listPosition of the blocked numbers
     */
    @Override
    public void remove(CallLog callLog, int listPosition, int action) {
        // The row is matched by number only, so a throwaway BlockedNo is enough. listPosition must
        // be the row's index in the blocked list, so that the right row leaves the view.
        BlockedNoManager.getInstance(this).delete(new BlockedNo(null, callLog.getPhoneNumber()));
        fragments[CallsFragment.BLOCKED_CALLS].remove(listPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the contact picked for blocking
        if (requestCode == PrivacyActivity.BLOCK_CONTACT && resultCode == RESULT_OK && data != null) {
            // Asks the picked URI only for its number column; an empty cursor changes nothing.
            Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String phoneNo = cursor.getString(0);
                    // Type and date are 0 because a picked contact has no call. The name comes
                    // from the contacts lookup and may be null.
                    add(new CallLog(phoneNo, Utils.fetchContactName(this, phoneNo), 0, 0),
                            CallsFragment.RECENT_CALLS);
                    // The toast shows even when add returned early for a number that was already
                    // blocked.
                    Toast.makeText(this, phoneNo + " blocked", Toast.LENGTH_SHORT).show();
                }
                cursor.close();
            }
        }
    }
}
