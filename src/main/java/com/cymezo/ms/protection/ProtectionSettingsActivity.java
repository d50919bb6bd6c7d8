/*
 * Lets the user turn daily scheduled scans on or off. The state lives in a ConfigManager opened
 * for "scheduled_scan_tag", and its isEnabled result drives both the label and the dialog text.
 * Turning on calls ScheduledScanJob.schedule. Turning off cancels the job whose id is stored under
 * the tag and deletes that config entry.
 */
package com.cymezo.ms.protection;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.ConfigManager;
import com.evernote.android.job.JobManager;

public class ProtectionSettingsActivity extends AppCompatActivity {
    TextView txt_daily_scan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protection_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        final ConfigManager configManager = ConfigManager.getInstance(this, "scheduled_scan_tag");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayout ll_daily_scan = findViewById(R.id.ll_daily_scans);
        txt_daily_scan = findViewById(R.id.txt_daily_scan);
        // The same label rule is applied again after the dialog, so both places must change
        // together.
        txt_daily_scan.setText(configManager.isEnabled() ? "On (Recommended)" : "Off (Turn on)");
        ll_daily_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProtectionSettingsActivity.this)
                        .setTitle("Daily scans")
                        .setMessage(configManager.isEnabled() ? "Are you sure you want to disable daily scans?" :
                                "You are about to schedule daily scans")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The state is checked again when OK is pressed, not taken from
                                // when the dialog opened.
                                if(configManager.isEnabled()){
                                    //cancel
                                    int taskId = Integer.valueOf(configManager.getByTag("scheduled_scan_tag"));
                                    JobManager.instance().cancel(taskId);
                                    configManager.delete(configManager.get());
                                }else {
                                    ScheduledScanJob.schedule(ProtectionSettingsActivity.this);
                                }
                                // Re-reads isEnabled so the label follows whatever state
                                // cancelling or scheduling left.
                                txt_daily_scan.setText(configManager.isEnabled() ? "On (Recommended)" : "Off (Turn on)");
                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel leaves the schedule unchanged.
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
    }
}
