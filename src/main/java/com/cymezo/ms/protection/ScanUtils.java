/*
 * Checks installed launchable apps, or user-chosen files and folders, for malware by hashing each
 * file with MD5 and asking MalwareManager whether the hash is listed. Each scan is reported
 * through one reusable progress notification and, for foreground scans, through an IScanCallBack.
 * A single shared instance keeps the state both scans use: the scanning flag, which lets a scan
 * keep going only while it is true and stops it at the next item once cleared; mData, the JSON
 * array of paths that scanFiles reads; and size and mScannedFiles for progress. scanApps and
 * scanFiles each start a new thread that calls buildNotification, then updateProgress for each
 * item, then finalizeScan at the end. scanNewPackages checks one package on the calling thread and
 * posts a notification of its own.
 */
package com.cymezo.ms.protection;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.cymezo.antivirus.protection.IScanCallBack;
import com.cymezo.ms.R;
import com.cymezo.ms.dbman.MalwareManager;
import com.cymezo.ms.dbman.ThreatsManager;
import com.cymezo.ms.models.Threat;
import com.cymezo.ms.models.Type;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;

class ScanUtils {

    /**
     * Holds the one instance created by the first getInstance call, together with the Context
     * given to that call; the lint suppression covers that static Context reference.
     */
    @SuppressLint("StaticFieldLeak")
    private static ScanUtils scanUtils = null;
    private Context context;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyMgr;
    /**
     * Read by the worker threads after each app and before each file; both scans set it back to
     * false when they finish, whether or not they were stopped early.
     */
    boolean scanning = false;
    /**
     * Running count of files checked in one scanFiles run. It is kept across all of that run's
     * roots, so progress is measured against the whole total, and it is reset to 0 at the end.
     */
    private int mScannedFiles = 0;
    private boolean isBackground = false;
    /**
     * One fixed id, so buildNotification, updateProgress and finalizeScan all replace the same
     * notification instead of adding new ones.
     */
    private int notificationId = 12345;
    /**
     * Total items in the current scan and the divisor for the progress percentage: the number of
     * launchable apps for scanApps, or the recursive file count for scanFiles.
     */
    private Integer size = 0;
    /**
     * Text of a JSON array of path strings that scanFiles parses; only the callback constructor
     * creates it, so the other constructor leaves it null.
     */
    StringBuilder mData;
    /**
     * Saved threats loaded from ThreatsManager and reloaded when an app scan starts; saveThreat
     * checks this list for duplicates and appends what it saves.
     */
    private List<Threat> threats;
    /**
     * Receives foreground scan events; each call to the callback form of getInstance replaces it
     * on the shared instance.
     */
    IScanCallBack iScanCallback;

    private ScanUtils(IScanCallBack iScanCallback, boolean isBackground, Context context) {
        this.iScanCallback = iScanCallback;
        scanUtilsInit(isBackground, context);
        threats = ThreatsManager.getInstance(context).loadAll();
        mData = new StringBuilder();
    }

    /**
     * Leaves iScanCallback and mData null. A foreground scan needs the callback form of
     * getInstance to set iScanCallback, and scanFiles needs the instance to have been created by
     * that form.
     */
    private ScanUtils(boolean isBackground, Context context) {
        scanUtilsInit(isBackground, context);
        threats = ThreatsManager.getInstance(context).loadAll();
    }

    /**
     * Only the first getInstance call constructs the object. Later calls return it with the
     * callback and isBackground they pass (the Context-only form changes neither).
     */
    public static ScanUtils getInstance(Context context) {
        if (scanUtils == null) {
            scanUtils = new ScanUtils(false, context);
        }
        return scanUtils;
    }

    public static ScanUtils getInstance(IScanCallBack iScanCallback, boolean isBackground, Context context) {
        if (scanUtils == null) {
            scanUtils = new ScanUtils(iScanCallback, isBackground, context);
        }
        scanUtils.iScanCallback = iScanCallback;
        scanUtils.isBackground = isBackground;
        return scanUtils;
    }

    public static ScanUtils getInstance(boolean isBackground, Context context) {
        if (scanUtils == null) {
            scanUtils = new ScanUtils(isBackground, context);
        }
        scanUtils.isBackground = isBackground;
        return scanUtils;
    }

    /**
     * Shared by both constructors. The single builder kept in mBuilder is reused by every later
     * notification update, so settings made in buildNotification carry through updateProgress and
     * finalizeScan.
     */
    private void scanUtilsInit(boolean isBackground, Context context) {
        this.isBackground = isBackground;
        this.context = context;
        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
    }

    /**
     * Throws NameNotFoundException when the package is not installed; its APK is hashed on the
     * calling thread.
     */
    void scanNewPackages(String newPackage) throws PackageManager.NameNotFoundException {

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(newPackage, 0);

        StringBuilder appName = new StringBuilder(getAppName(newPackage));
        // The icon is drawn into a bitmap: it is not always a BitmapDrawable (adaptive icons).
        Drawable icon = ai.loadIcon(pm);
        Bitmap appIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, appIcon.getWidth(), appIcon.getHeight());
        icon.draw(new Canvas(appIcon));

        // Its own builder, so a scan running meanwhile keeps its notification as it is.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.cymezo_av_logo).setLargeIcon(appIcon)
                .setContentTitle(context.getString(R.string.app_name));
        // verifyAppOrFile returns false for a missing APK or a read failure as well as for a
        // listed hash, so those cases are also reported as unsafe.
        if (verifyAppOrFile(newPackage, true)) {
            builder.setContentText(appName.append(" is safe to use"));
        } else {
            builder.setContentText(appName.append(" is unsafe to use"));
        }

        // A random id from 0 to 999 gives each install its own notification, apart from the scan's
        // fixed id; if two installs draw the same id, the later notification replaces the earlier
        // one.
        mNotifyMgr.notify(new Random().nextInt(1000), builder.build());
    }

    /**
     * Returns at once; the thread posts notification updates and calls iScanCallback off the
     * calling thread.
     */
    void scanApps() {

        buildNotification();

        Thread threadApps = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    PackageManager pm = context.getPackageManager();
                    List<ApplicationInfo> packages =
                            pm.getInstalledApplications(PackageManager.GET_META_DATA);

                    // Only packages with a launch intent are scanned and counted, so packages with
                    // no launcher entry are left out of the total.
                    List<ApplicationInfo> applicationInfos = new ArrayList<>();
                    for (ApplicationInfo packageInfo : packages) {
                        if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                            applicationInfos.add(packageInfo);
                        }
                    }

                    int mScannedApps = 0;
                    // Set before initializeScan so the UI gets the total first. The loop runs only
                    // over a non-empty list, so updateProgress never divides by zero here.
                    size = applicationInfos.size();
                    // Reloaded so that saveThreat's duplicate check sees threats saved since this
                    // instance was built.
                    threats = ThreatsManager.getInstance(context).loadAll();

                    // Background scans report through the notification and the threat list.
                    if (!isBackground) {
                        iScanCallback.initializeScan(size);
                    }

                    for (ApplicationInfo packageInfo : applicationInfos) {

                        // A flagged app is sent to the callback in a foreground scan and saved as
                        // a threat in a background one.
                        if (!verifyAppOrFile(packageInfo.packageName, true)) {
                            if (!isBackground) {
                                iScanCallback.sendAppIsMalware(packageInfo.packageName);
                            } else {
                                saveThreat(packageInfo.packageName);
                            }
                        }

                        mScannedApps++;
                        // For example, the 3rd app of 40 gives 3 * 100 / 40 = 7 percent after
                        // integer division.
                        updateProgress(mScannedApps, size);

                        if (!isBackground) {
                            iScanCallback.sendProgress(mScannedApps, getAppName(packageInfo.packageName));
                        }

                        // Checked after the current app is reported, so clearing scanning stops
                        // the scan after that app; an app scan therefore always checks at least
                        // one app.
                        if (!scanning) {
                            break;
                        }

                        // Paces the scan at one app per 300 ms or more, so 40 apps take at least
                        // 12 seconds.
                        Thread.sleep(300);
                    }

                    // A stopped scan skips sendScanComplete, but finalizeScan still turns the
                    // notification into the results link.
                    if (scanning) {
                        if (!isBackground) {
                            iScanCallback.sendScanComplete();
                        }
                    }

                    scanning = false;

                    finalizeScan();

                } catch (RemoteException | InterruptedException e) {
                    // A RemoteException from the callback, or an interrupt, ends the thread here
                    // and skips finalizeScan, so the notification keeps its last progress state.
                    e.printStackTrace();
                }
            }
        });
        threadApps.start();
    }

    /**
     * Returns at once. The thread first counts every root in mData, then scans them in order,
     * sharing size and mScannedFiles for progress.
     */
    void scanFiles() {

        buildNotification();

        Thread threadFiles = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // The first pass only counts files so progress has a total before scanning
                    // starts. An entry that is a plain file counts as one.
                    size = 0;

                    // Each element is cast to String, so mData must be a JSON array of path
                    // strings such as ["/sdcard/Download"].
                    JSONArray jsonArray = new JSONArray(mData.toString());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        File mFile = new File((String) jsonArray.get(i));
                        // A directory is counted child by child: a folder holding a.txt and a
                        // subfolder with 2 files counts 1 + 2 = 3. listFiles returns null for an
                        // unreadable directory, and the resulting NullPointerException makes that
                        // root count 0.
                        if (mFile.isDirectory()) {
                            try {
                                File mFolder = new File(new File(mFile.getPath()).getAbsolutePath());
                                File[] files = mFolder.listFiles();
                                for (File file : files) {
                                    size += countFiles(file.getAbsolutePath());
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        } else {
                            size += countFiles(mFile.getAbsolutePath());
                        }
                        // Sent after each root, so the UI sees the total grow during the counting
                        // pass; this call has no isBackground check.
                        iScanCallback.updateTotal(size);
                    }

                    // mScannedFiles keeps counting across roots, so the percentage is taken
                    // against the total of all roots.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        scanFile((String) jsonArray.get(i), iScanCallback);
                    }

                    if (scanning) {
                        if (!isBackground) {
                            iScanCallback.sendScanComplete();
                        }
                    }

                    scanning = false;
                    // Reset so the next run starts from 0; size, by contrast, is reset at the
                    // start of each run.
                    mScannedFiles = 0;

                    finalizeScan();

                } catch (JSONException | RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        threadFiles.start();
    }

    /**
     * Adds an app found by a background scan to the threat list, unless it is there already.
     */
    private void saveThreat(String packageName) {
        for (Threat threat : threats) {
            // Only a Malware entry with the same package name counts as a duplicate; a File entry
            // with equal content does not.
            if (threat.getType() == Type.Malware && threat.getContent().equals(packageName)) {
                return;
            }
        }
        Threat threat = new Threat(null, Type.Malware, packageName);
        ThreatsManager.getInstance(context).add(threat);
        // Also appended to the in-memory list, so later checks on this instance see it without a
        // reload.
        threats.add(threat);
    }

    private void buildNotification() {
        // Resets the title and text left over from finalizeScan. The indeterminate bar shows until
        // the first updateProgress call, and ongoing keeps the notification from being swiped
        // away.
        mBuilder.setSmallIcon(R.mipmap.cymezo_av_logo).setContentTitle("Scanning your device")
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setContentText("Initializing");

        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    private void updateProgress(int progress, int total) {

        // Integer percentage: 7 files of 20 give 7 * 100 / 20 = 35.
        int scanProgress = progress * 100 / total;

        mBuilder.setProgress(100, scanProgress, false)
                .setContentText("Scanned items: " + progress);

        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    private void finalizeScan() {

        // A max of 0 removes the bar, and clearing ongoing lets the user dismiss the notification;
        // tapping it opens ScanResultsActivity.
        mBuilder.setProgress(0, 0, false)
                .setContentText("Tap here to view results")
                .setContentTitle("Scan complete")
                .setOngoing(false)
                // the saved threats
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        new Intent(context, ScanResultsActivity.class), 0));

        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    /**
     * For an app the hashed file is its APK at publicSourceDir; otherwise it is the path itself.
     * Returns true only when that file exists and its MD5 is not listed; an unknown package, a
     * missing file or a read error all return false.
     */
    private boolean verifyAppOrFile(String path, boolean isApp) {

        boolean isSafe = false;
        File file;

        try {
            if (isApp) {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(path, 0);
                file = new File(ai.publicSourceDir);
            } else {
                file = new File(path);
            }
            if (file.exists()) {
                if (!MalwareManager.getInstance(context)
                        .isMalware(Files.hash(file, Hashing.md5()).toString())) {
                    isSafe = true;
                }
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            e.printStackTrace();
        }
        return isSafe;
    }

    private String getAppName(String path) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(path, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        // Falls back to "(unknown)" when the package is not installed, instead of throwing.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
    }

    /**
     * Recursive count of all files under location; a plain file counts as 1. Any failure counts
     * as 0.
     */
    private int countFiles(String location) {

        int size = 0;
        File mGetFile = new File(location);
        if (mGetFile.isFile()) return 1;
        try {
            // Null extensions match every file, and true makes the listing recursive; only files
            // are counted, not the directories themselves.
            Collection<File> files = FileUtils.listFiles(new File(mGetFile.getAbsolutePath()), null, true);
            size = files.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Scans every file under rootFile recursively, or rootFile alone when it is a plain file.
     * commons-io throws IllegalArgumentException for a missing rootFile, which is skipped.
     */
    private void scanFile(String rootFile, IScanCallBack callBack) {

        try {

            Iterator<File> iterator = new File(rootFile).isFile()
                    ? Collections.singletonList(new File(rootFile)).iterator()
                    : FileUtils.iterateFiles(new File(rootFile), null, true);

            // scanning is checked before each file, so clearing it stops the walk before the next
            // one; each file also waits 200 ms.
            while (iterator.hasNext() && scanning) {

                Thread.sleep(200);

                File file = iterator.next();

                mScannedFiles++;
                // Example: with size 50, the 10th file gives 10 * 100 / 50 = 20 percent.
                updateProgress(mScannedFiles, size);

                // Progress is sent for every file, with no isBackground check.
                callBack.sendProgress(mScannedFiles, file.getName());

                // A file deleted after the walk listed it fails isFile, so it is counted but not
                // checked.
                if (file.isFile()) {
                    if (!verifyAppOrFile(file.getAbsolutePath(), false)) {
                        callBack.sendAppIsMalware(file.getAbsolutePath());
                    }
                }
            }


        } catch (RemoteException | InterruptedException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * During the counting pass of scanFiles, this value can still be growing.
     */
    public Integer getSize() {
        return size;
    }
}
