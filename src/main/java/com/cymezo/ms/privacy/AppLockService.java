/*
 * Runs in the background, polling about every 100 ms for the foreground package and starting
 * AppLockAuth with that package whenever isLocked reports it as locked. The locked list starts
 * from AppManager's stored apps and is changed through the IAppLockInterface binder: add appends a
 * package, remove reloads the stored list, and authenticate records one package to let through.
 * The binder thread and the timer thread share lockedApps and authenticatedApp. isLocked clears
 * authenticatedApp as soon as a different outside package is seen, so an authenticated app is let
 * through only until the user leaves it.
 */
package com.cymezo.ms.privacy;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.cymezo.antivirus.privacy.IAppLockInterface;
import com.cymezo.ms.dbman.AppManager;
import com.cymezo.ms.models.App;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service that runs the whole lock primitive. Locked applications detection, checking which activity is running
 * and perform lock tasks.
 */

public class AppLockService extends Service implements IAppWatcher {

    /**
     * Read by the timer thread while binder calls replace or extend it.
     */
    List<App> lockedApps = new CopyOnWriteArrayList<>();
    /**
     * The one package currently let through; set by authenticate and cleared by isLocked.
     */
    String authenticatedApp;
    Timer timer;
    AppManager appManager;


    private IAppLockInterface.Stub iBinder = new IAppLockInterface.Stub() {

        @Override
        public void authenticate(String packageName) throws RemoteException {
            authenticatedApp = packageName;
        }

        @Override
        public void add(String packageName) throws RemoteException {

            App app = new App(null, packageName);
            try {
                lockedApps.add(app);
            } catch (UnsupportedOperationException e) {

                // If the current list rejects add, it is replaced by an ArrayList that holds only
                // the new app.
                lockedApps = new ArrayList<>();
                lockedApps.add(app);
            }

        }

        @Override
        public void remove() throws RemoteException {
            // Reloads the whole stored list rather than removing one entry, so the result is
            // whatever AppManager holds at the time of the call.
            lockedApps = new CopyOnWriteArrayList<>(appManager.loadAll());

        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        appManager = AppManager.getInstance(this);
        // The binder changes the list while the timer thread reads it.
        lockedApps = new CopyOnWriteArrayList<>(appManager.loadAll());
        timer = new Timer();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                String foregroundApp = getForeGroundApp();

                if (isLocked(foregroundApp)) {

                    // Started on every tick while a locked package is in front; once AppLockAuth
                    // is in front, the foreground is this app's own package and the ticks stop
                    // firing.
                    Intent authIntent = new Intent(AppLockService.this, AppLockAuth.class);
                    authIntent.putExtra("packageName", foregroundApp);
                    authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(authIntent);
                }
            }
        };
        // One check at a time: a later start replaces the task of an earlier one.
        timer.cancel();
        timer = new Timer();
        // First run after 100 ms, then every 100 ms; START_STICKY asks the system to recreate the
        // service if it is killed.
        timer.schedule(timerTask, 100, 100);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }


    /**
     * This looks for an app that is in the foreground
     *
     * @return the package name of the running application
     */
    @Override
    public String getForeGroundApp() {

        // Returned when no usage stats are found; isLocked treats "NULL" as an outside package, so
        // it also clears authenticatedApp.
        String currentApp = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Looks back 1,000,000 ms, about 16.7 minutes, from now.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    time - 1000 * 1000, time);

            if (appList != null && appList.size() > 0) {
                // Keyed by last-used time so lastKey gives the most recent app; stats with equal
                // times overwrite each other, leaving the later list entry.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(
                            mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            // Before Lollipop the first running process's name is taken as the foreground app.
            currentApp = tasks.get(0).processName;
        }

        return currentApp;

    }

    /**
     * Kill an app
     *
     * @param processName the packagename of the app
     */

    @Override
    public void killBackgroundApp(String processName) {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // killBackgroundProcesses is used from Froyo on, and restartPackage on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            activityManager.killBackgroundProcesses(processName);
        } else {
            activityManager.restartPackage(processName);
        }
    }


    /**
     * This method verifies if the passed processing is in the locked apps list
     *
     * @param processName package name of the application process
     * @return true if the process is locked and false if not
     */
    @Override
    public boolean isLocked(String processName) {
        boolean locked = false;

        // This app's own package is never locked and does not clear authenticatedApp, so showing
        // AppLockAuth keeps the authentication. Example: after authenticate("a"), "a" in front
        // returns false; "b" in front clears the field; "a" again is locked.
        if (!processName.contentEquals(getPackageName())) {
            if (authenticatedApp != null) {
                if (authenticatedApp.contentEquals(processName)) {
                    return false;
                }
            }
            authenticatedApp = null;
            // Linear scan by package name; the first match stops it.
            for (App app : lockedApps) {
                if (app.getPackageName().contentEquals(processName)) {
                    locked = true;
                    break;
                }
            }
        }
        return locked;
    }

}
