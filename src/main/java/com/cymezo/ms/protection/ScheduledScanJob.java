/*
 * Runs the daily background app scan under the job library and keeps it recurring. schedule builds
 * a persisted job request and records its id. onRunJob calls schedule before scanning, so the next
 * run is already booked even if this scan throws. The scan uses the ScanUtils instance with true
 * as its flag, where the bound service passes false.
 */
package com.cymezo.ms.protection;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cymezo.ms.dbman.ConfigManager;
import com.cymezo.ms.models.Config;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

/**
 * The daily scan: a background app scan that saves the threats it finds and reports by
 * notification. Each run schedules the next one.
 */
public class ScheduledScanJob extends Job {

    static final String TAG = "scheduled_scan_tag";

    /**
     * Schedules the next scan and keeps its id under the same tag, so it can be cancelled.
     */
    static void schedule(Context context) {
        // Runs between 8 and 14 hours from now, is kept across
        // reboots, and replaces a pending job with the same tag.
        int jobId = new JobRequest.Builder("scheduled_scan_tag")
                .setExecutionWindow(TimeUnit.HOURS.toMillis(8), TimeUnit.HOURS.toMillis(14))
                .setPersisted(true)
                .setUpdateCurrent(true)
                .build().schedule();
        // Stores the returned job id so the job can be cancelled
        // later.
        Config config = new Config(null, "scheduled_scan_tag", String.valueOf(jobId));
        // The id is kept in ConfigManager under the job's tag, and every call adds a Config
        // carrying the latest id.
        ConfigManager.getInstance(context, TAG).add(config);
    }

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        schedule(getContext());
        ScanUtils scanUtils = ScanUtils.getInstance(true, getContext().getApplicationContext());
        scanUtils.scanning = true;
        scanUtils.scanApps();
        return Result.SUCCESS;
    }
}
