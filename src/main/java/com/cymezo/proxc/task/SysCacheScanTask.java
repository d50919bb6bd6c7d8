/*
 * Builds one JunkInfo per installed app with its cache size and reports them to an IScanCallback
 * in order: onBegin, then one onProgress per app whose size could be read, then onFinish with the
 * full list. Sizes come from StorageStatsManager on API 26 and later, and otherwise from a
 * reflective PackageManager call whose reply is awaited with a latch.
 * ContextUtil.sApplicationContext must be set before the task executes.
 */
package com.cymezo.proxc.task;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import com.cymezo.proxc.callback.IScanCallback;
import com.cymezo.proxc.model.JunkInfo;
import com.cymezo.proxc.util.ContextUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Scans every installed app's cache size. All callbacks fire on the worker thread.
 */
public class SysCacheScanTask extends AsyncTask<Void, Void, Void> {

    private IScanCallback mCallback;

    public SysCacheScanTask(IScanCallback callback) {
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mCallback.onBegin();
        PackageManager pm = ContextUtil.sApplicationContext.getPackageManager();
        ArrayList<JunkInfo> list = new ArrayList<JunkInfo>();
        // Flag 0 returns every installed app without extra metadata; system apps are not filtered
        // out.
        for (ApplicationInfo applicationInfo : pm.getInstalledApplications(0)) {
            JunkInfo info = new JunkInfo();
            info.mIsChild = false;
            info.mIsVisible = true;
            info.mPackageName = applicationInfo.packageName;
            info.name = applicationInfo.loadLabel(pm).toString();
            // An app whose size can't be read is skipped.
            try {
                info.mSize = getCacheSize(pm, applicationInfo.packageName);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            mCallback.onProgress(info);
            list.add(info);
        }
        mCallback.onFinish(list);
        return null;
    }

    private long getCacheSize(PackageManager pm, String packageName) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager storageStatsManager = (StorageStatsManager) ContextUtil.sApplicationContext
                    .getSystemService(Context.STORAGE_STATS_SERVICE);
            // Queries the default internal volume for the calling user. Without usage access this
            // throws, and the caller then skips the app.
            return storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName,
                    Process.myUserHandle()).getCacheBytes();
        }
        // Before 26: the PackageManager's hidden getPackageSizeInfo answers through an observer.
        final long[] cacheSize = new long[1];
        final CountDownLatch latch = new CountDownLatch(1);
        // getMethod finds only public methods; if none matches, the exception reaches the caller,
        // which skips the app.
        Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        method.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                // Internal and external cache are added together, e.g. 4096 + 1024 gives 5120
                // bytes.
                cacheSize[0] = stats.cacheSize + stats.externalCacheSize;
                latch.countDown();
            }
        });
        // Blocks the worker thread until the observer counts down, which turns the asynchronous
        // reply into a return value.
        latch.await();
        return cacheSize[0];
    }
}
