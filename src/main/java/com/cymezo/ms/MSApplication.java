/*
 * Both steps run in Application.onCreate, which the platform calls before any other component of
 * the process starts. So the static context is set and ScanJobCreator is registered before a
 * scheduled scan runs.
 */
package com.cymezo.ms;

import android.app.Application;

import com.cymezo.ms.protection.ScanJobCreator;
import com.cymezo.proxc.util.ContextUtil;
import com.evernote.android.job.JobManager;

/**
 * Sets what the rest of the app expects before any screen, service or job runs: the context of
 * the cleaner tasks and the job manager of the daily scan.
 */
public class MSApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil.sApplicationContext = getApplicationContext();
        JobManager.create(this).addJobCreator(new ScanJobCreator());
    }
}
