/*
 * Scans running app processes on a background thread and builds one JunkInfo per process, holding
 * its resident memory size and app label, then reports the results to an IScanCallback. Each item
 * goes to onProgress as soon as it is built, after a 300 ms pause, and is also kept in a list.
 * That list is sorted, reversed and passed to onFinish at the end. If the process library finds
 * nothing on a pre-Lollipop device, a second pass reads ActivityManager's process list instead.
 * Every callback runs on the worker thread, so listeners must post their UI work themselves.
 */
package com.cymezo.proxc.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cymezo.proxc.callback.IScanCallback;
import com.cymezo.proxc.model.JunkInfo;
import com.cymezo.proxc.util.ContextUtil;
import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Statm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 进程扫描
 */
public class ProcessScanTask extends AsyncTask<Void, Void, Void> {

    /**
     * Called from doInBackground, so each callback runs on the AsyncTask worker thread, not the UI
     * thread.
     */
    private IScanCallback mCallback;
    /**
     * Read only by the pre-Lollipop fallback; the first pass uses ContextUtil.sApplicationContext,
     * which must already be set before execute.
     */
    private Context context;
    public ProcessScanTask(Context context, IScanCallback callback) {
        mCallback = callback;
        this.context = context;
        Log.e(getClass().getName(), "Process scan instantiated");
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Signals the start before the process list is fetched, so a listener can lock its UI for
        // the whole scan.
        mCallback.onBegin();
        List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
        Log.e(getClass().getName(), "There are: "+processes.size()+" running in the background");
        JunkInfo info;
        ArrayList<JunkInfo> list = new ArrayList<JunkInfo>();
        // A process whose memory or package lookup fails is skipped with continue, so it never
        // reaches onProgress or the list.
        for(AndroidAppProcess process: processes){

            info = new JunkInfo();
            info.mIsChild = false;
            info.mIsVisible = true;
            info.mPackageName = process.getPackageName();
            Log.e(getClass().getName(), "Adding "+info.mPackageName);
            try {
                Statm statm = process.statm();
                info.mSize = statm.getResidentSetSize();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(getClass().getName(), "This exception just happened");
                continue;
            }
            try {
                PackageManager pm = ContextUtil.sApplicationContext.getPackageManager();
                PackageInfo packageInfo = process.getPackageInfo(ContextUtil.sApplicationContext, 0);
                info.name = packageInfo.applicationInfo.loadLabel(pm).toString();

            } catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
                continue;
            }

            try {
                // Paces progress at 300 ms per reported item, so ten processes take at least three
                // seconds. An interrupt is printed and ignored, and the item is still reported.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCallback.onProgress(info);
            list.add(info);

        }


        // The fallback runs only when the first pass returned no processes at all and the device
        // is below API 21. Processes that the first pass found but then skipped do not trigger it.
        if (processes.size() < 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Flow for devices older than Lollipop
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
                JunkInfo xinfo = new JunkInfo();
                xinfo.mIsChild = false;
                xinfo.mIsVisible = true;
                // Only the first package of the process is used, so a process shared by several
                // packages is listed under that one name.
                xinfo.mPackageName = runningAppProcessInfo.pkgList[0];

                try {
                    // Memory is read by pid here because these entries are not AndroidAppProcess
                    // objects.
                    Statm statm = Statm.get(runningAppProcessInfo.pid);
                    xinfo.mSize = statm.getResidentSetSize();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(getClass().getName(), "This exception just happened");
                    continue;
                }
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(xinfo.mPackageName, 0);
                    xinfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();

                } catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                    continue;
                }

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mCallback.onProgress(xinfo);
                list.add(xinfo);
            }
        }


        // Sorting and then reversing gives the descending order of JunkInfo's own compareTo.
        Collections.sort(list);
        Collections.reverse(list);
        // The result is delivered only through onFinish, so the task returns null.
        mCallback.onFinish(list);
        return null;
    }

}
