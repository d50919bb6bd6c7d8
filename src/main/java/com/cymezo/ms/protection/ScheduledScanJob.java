package com.cymezo.ms.protection;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;

/**
 * The daily scan: a background app scan that reports only by notification.
 */
public class ScheduledScanJob extends Job {

    static final String TAG = "scheduled_scan_tag";

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        ScanUtils scanUtils = ScanUtils.getInstance(true, getContext().getApplicationContext());
        scanUtils.scanning = true;
        scanUtils.scanApps();
        return Result.SUCCESS;
    }
}
