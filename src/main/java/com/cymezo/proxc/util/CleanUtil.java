/*
 * Wraps system services behind an object that holds only the application context, so keeping it
 * does not keep an activity alive. getInstance creates a new object on every call; nothing is
 * cached or shared between them. Sizes are formatted for the user's locale through
 * android.text.format.Formatter.
 */
package com.cymezo.proxc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.cymezo.proxc.model.JunkInfo;
import com.cymezo.proxc.ui.StorageActivity;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Formats sizes for display, kills app processes and frees app caches.
 */
public class CleanUtil {

    private Context mContext;

    private CleanUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static CleanUtil getInstance(Context context) {
        return new CleanUtil(context);
    }

    /**
     * A short readable size such as "12 MB".
     */
    public String formatShortFileSize(long size) {
        return Formatter.formatShortFileSize(mContext, size);
    }

    public void killAppProcesses(String packageName) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // killBackgroundProcesses ends only the package's background processes and needs the
        // KILL_BACKGROUND_PROCESSES permission; an app in the foreground is not stopped.
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * Below API 23 (CLEAR_APP_CACHE): asks the PackageManager's hidden freeStorageAndNotify for more
     * space than any device has, which frees every app's cache, the listed ones among them. Then
     * calls onComplete on the UI thread, also when the call fails.
     */
    public void freeAllAppsCache(List<JunkInfo> junks, final StorageActivity.ICleanCallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                callBack.onComplete();
            }
        };
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // If the hidden method is missing or refuses the call, the catch below still posts
            // completion, so the callback fires on this path too.
            Method method = packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            method.invoke(packageManager, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    // The observer is called on a binder thread, so completion is posted to the
                    // main looper before any UI work.
                    handler.post(complete);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(complete);
        }
    }
}
