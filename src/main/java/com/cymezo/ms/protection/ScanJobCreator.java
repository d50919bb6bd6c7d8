/*
 * Maps a job tag to a new job for the job library: the scheduled-scan tag yields a
 * ScheduledScanJob, and any other tag yields null.
 */
package com.cymezo.ms.protection;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Makes the jobs that ProtectionSettingsActivity schedules.
 */
public class ScanJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case ScheduledScanJob.TAG:
                return new ScheduledScanJob();
            default:
                return null;
        }
    }
}
