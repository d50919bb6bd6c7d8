/*
 * Drives the protection screens under Robolectric: the overview screen, app and file scans through
 * ScanActivity, the file browser, the results list, the daily background scan, the new-app check
 * and the boot receiver. Helpers fake the device around them: install() puts an APK holding given
 * text into the package manager and hands PACKAGE_ADDED to the registered receivers, and file()
 * writes test files. scan() runs ScanActivity, turns it mid-scan and reads the threats it hands to
 * ScanResultsActivity. await() and list() idle the main looper so work posted from worker threads
 * lands before a check, and setUp resets ScanUtils' static field and binds ScanService before
 * every test.
 */
package com.cymezo.ms.protection;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.AppManager;
import com.cymezo.ms.dbman.ConfigManager;
import com.cymezo.ms.dbman.ThreatsManager;
import com.cymezo.ms.models.App;
import com.cymezo.ms.models.Threat;
import com.cymezo.ms.models.Type;
import com.cymezo.ms.privacy.AppLockService;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.common.io.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {
    /**
     * The standard EICAR antivirus test string; every file or APK written with it is one the
     * scanner must report, while "clean" content must pass.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit builds a new test instance per test, so this field is bound to the Application
     * Robolectric made for that test.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by scan() to the instance alive after the turn, so a test can read its progress bar once
     * the scan is over.
     */
    ScanActivity scanActivity;

    @Before
    public void setUp() throws Exception {
        // Clears the private static ScanUtils.scanUtils by reflection, so nothing it held from an
        // earlier test's application carries into this one.
        java.lang.reflect.Field f = ScanUtils.class.getDeclaredField("scanUtils");
        f.setAccessible(true);
        f.set(null, null);
        // The host hands ScanActivity's bindService the program's own ScanService binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class),
                Robolectric.setupService(ScanService.class).onBind(null));
        // External storage must read as mounted: the file-scanner card passes that directory, and
        // the browser lists it as a storage.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
    }

    /**
     * Polls done up to 100 times, sleeping 100 ms and draining the main looper each round, so
     * worker threads get about 10 s and their posted results reach the UI; the final assert fails
     * the test if done never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static File file(File dir, String name, String content) throws Exception {
        File f = new File(dir, name);
        // Missing parent folders are made first, so a name such as d/e nests under a new tree.
        f.getParentFile().mkdirs();
        Files.asCharSink(f, UTF_8).write(content);
        return f;
    }

    /** Installs a launchable app whose APK holds content; Android then sends PACKAGE_ADDED. */
    void install(String pkg, String content) throws Exception {
        // The APK path points at a temp file holding content, so a scan of this app reads exactly
        // that text.
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = file(tmp.getRoot(), pkg, content).getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        // A main activity with a launcher filter makes queries for launchable apps return this
        // package.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // Robolectric registers the manifest's receivers without their <data> scheme, so no
        // sendBroadcast with data reaches them: the intent goes to those registered for its action.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // onReceive is called directly, on this thread, for each receiver whose filter has the
        // action.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(added.getAction())) w.getBroadcastReceiver().onReceive(app, added);
        }
    }

    List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        // Each posted notification becomes "title: text", e.g. "Scan complete: Tap here to view
        // results".
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    /** Runs ScanActivity, turned mid-scan, until it opens the results; gives their threats as type + content. */
    List<String> scan(Intent intent) throws Exception {
        // setup() creates, starts and resumes the activity; the await below holds the turn back
        // until the bar shows progress, so it lands mid-scan.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        await(() -> controller.get().progressBar.getProgress() > 0);
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange may hand back a new instance; that one is kept, and it must carry
        // the scan on to the results.
        scanActivity = controller.configurationChange(turned).get();
        await(() -> scanActivity.isFinishing());
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanResultsActivity.class.getName(), results.getComponent().getClassName());
        // The "data" extra is a JSON array of objects, each with an int type and a string content.
        JSONArray threats = new JSONArray(results.getStringExtra("data"));
        List<String> found = new ArrayList<>();
        for (int i = 0; i < threats.length(); i++) {
            // Type and content are joined, e.g. a Malware app gives Type.Malware.value() followed
            // by evil.app.
            found.add(threats.getJSONObject(i).getInt("type") + threats.getJSONObject(i).getString("content"));
        }
        return found;
    }

    RecyclerView list(android.app.Activity a, int id) {
        // Idling first applies pending adapter updates and layout before the view is read.
        ShadowLooper.idleMainLooper();
        return a.findViewById(id);
    }

    View row(RecyclerView rv, String name) {
        // Only rows laid out as children are searched; null when no shown row has that name.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.txt_file_name)).getText().toString())) return v;
        }
        return null;
    }

    @Test
    public void protectionScreenCountsThreatsAndOpensEachPart() {
        ProtectionActivity a = Robolectric.buildActivity(ProtectionActivity.class).setup().get();
        // With an empty threat store the count text says so.
        assertEquals("No threats in your threat list", ((TextView) a.findViewById(R.id.txt_threats)).getText().toString());
        int[] ids = {R.id.btn_scan_now, R.id.card_file_scanner, R.id.card_protection_settings, R.id.card_threat_list};
        List<String> started = new ArrayList<>();
        for (int id : ids) {
            a.findViewById(id).performClick();
            Intent i = shadowOf(app).getNextStartedActivity();
            started.add(i.getComponent().getShortClassName() + i.getStringExtra("data") + i.getIntExtra("TYPE", 0));
        }
        // Each entry is the short class name, the data extra and the TYPE extra run together;
        // null0 means neither extra was set, and only the file-scanner card sends the storage path
        // with TYPE 1.
        assertEquals(Arrays.asList(".protection.ScanActivitynull0",
                ".protection.ScanActivity" + new JSONArray().put(Environment.getExternalStorageDirectory().getPath()) + "1",
                ".protection.ProtectionSettingsActivitynull0", ".protection.ScanResultsActivitynull0"), started);
    }

    @Test
    public void appScanFindsTheEicarApp() throws Exception {
        install("evil.app", EICAR);
        install("good.app", "clean");
        // Only the app whose APK holds the signature is reported; good.app passes.
        assertEquals(Arrays.asList(Type.Malware.value() + "evil.app"), scan(new Intent(app, ScanActivity.class)));
        assertEquals(3, scanActivity.progressBar.getMax());
    }

    @Test
    public void fileScanFindsEicarInAFolderOfFilesAndAChosenFile() throws Exception {
        File bad = file(tmp.newFolder(), "bad", EICAR);
        // The folder holds bad and ok, plus the separately chosen file: 3 files in all, the
        // progress maximum checked below.
        file(bad.getParentFile(), "ok", "clean");
        File chosen = file(tmp.getRoot(), "chosen", EICAR);
        // TYPE 1 with a JSON array of paths asks for a file scan; a folder entry is scanned file
        // by file.
        Intent intent = new Intent(app, ScanActivity.class).putExtra("TYPE", 1)
                .putExtra("data", new JSONArray().put(bad.getParent()).put(chosen.getPath()).toString());
        assertEquals(Arrays.asList("1" + bad, "1" + chosen), scan(intent));
        assertEquals(3, scanActivity.progressBar.getMax());
    }

    @Test
    public void browserEntersFoldersAndScansTheSelection() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File f = file(new File(root, "d/e"), "f", "x");
        // StatFs figures for the storage root, given as block count, free blocks and available
        // blocks, so the storage list can show its space.
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        // a turned screen keeps its one storage list
        FileScannerActivity a = Robolectric.buildActivity(FileScannerActivity.class).setup().recreate().get();
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        ListView storages = a.findViewById(R.id.lv_dir_items);
        // Tapping the first storage swaps in a RecyclerView under the same id lv_dir_items,
        // listing that storage's root.
        storages.performItemClick(null, 0, 0);
        RecyclerView rv = list(a, R.id.lv_dir_items);
        a.findViewById(R.id.btn_scan).performClick();
        // Scanning with nothing checked only shows a toast; the started activity read below is the
        // later scan.
        assertEquals("Please select files to scan", ShadowToast.getTextOfLatestToast());
        // Tapping a folder's name enters it, while a row's checkbox selects it; the list is looked
        // up again after each step because its rows are rebuilt.
        row(rv, "d").findViewById(R.id.ll_file_name).performClick();
        row(list(a, R.id.lv_dir_items), "e").findViewById(R.id.ll_file_name).performClick();
        row(list(a, R.id.lv_dir_items), "f").findViewById(R.id.checkBox).performClick();
        a.findViewById(R.id.btn_scan).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        // Only the checked file f is sent, as a one-path JSON array, with TYPE 1 for a file scan.
        assertEquals(new JSONArray().put(f.getPath()).toString(), i.getStringExtra("data"));
        assertEquals(1, i.getIntExtra("TYPE", 0));
        // The first header in the breadcrumb row is the first folder entered, d; tapping it goes
        // back there, where e is listed.
        View header = ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.rcv_file_headers)).getChildAt(0)).getChildAt(0);
        assertEquals("d", ((TextView) header).getText().toString());
        header.performClick();
        assertNotNull(row(list(a, R.id.lv_dir_items), "e"));
        // Back climbs one folder at a time: from d to the root, then a second back closes the
        // activity.
        a.onBackPressed();
        assertNotNull(row(list(a, R.id.lv_dir_items), "d"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultsDismissSavesNewAndRemovesSavedThreatsAndDeleteRemovesTheFile() throws Exception {
        File kept = file(tmp.getRoot(), "kept", EICAR);
        File deleted = file(tmp.getRoot(), "deleted", EICAR);
        JSONArray data = new JSONArray();
        for (File f : new File[]{kept, deleted}) {
            // Both are new threats passed in the extra, as file threats by path.
            data.put(new JSONObject().put("type", Type.File.value()).put("content", f.getPath()));
        }
        ScanResultsActivity a = Robolectric.buildActivity(ScanResultsActivity.class,
                new Intent(app, ScanResultsActivity.class).putExtra("data", data.toString())).setup().get();
        // a quick second tap, on a row that is going, does nothing
        View dismiss = list(a, R.id.recyclerView).getChildAt(0).findViewById(R.id.btn_negative);
        // The button was looked up once, so the second click hits the same button while its row is
        // going; the saved count of 1 below shows it had no effect.
        dismiss.performClick();
        dismiss.performClick();
        // Row 0 is now the deleted file's; its positive button removes the file from disk, leaving
        // no rows and only kept saved.
        list(a, R.id.recyclerView).getChildAt(0).findViewById(R.id.btn_positive).performClick();
        assertFalse(deleted.exists());
        assertEquals(0, list(a, R.id.recyclerView).getAdapter().getItemCount());
        List<Threat> saved = ThreatsManager.getInstance(app).loadAll();
        assertEquals(kept.getPath(), saved.get(0).getContent());
        assertEquals(1, saved.size());

        // the saved list: an app's threat goes once its uninstall is done, not when it is declined
        install("bad.app", EICAR);
        ThreatsManager.getInstance(app).add(new Threat(null, Type.Malware, "bad.app"));
        // Without a data extra the screen lists the saved threats: kept's file threat at row 0 and
        // bad.app at row 1.
        a = Robolectric.buildActivity(ScanResultsActivity.class).setup().get();
        // Cancelled comes first, then OK: the decline must keep both rows and both stored entries,
        // and only the finished uninstall drops them to 1; the other order would leave no row 1 to
        // tap.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            list(a, R.id.recyclerView).getChildAt(1).findViewById(R.id.btn_positive).performClick();
            // The uninstall is started for a result, and that result is fed back to the activity
            // by hand.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result, null);
            assertEquals(result == Activity.RESULT_OK ? 1 : 2, list(a, R.id.recyclerView).getAdapter().getItemCount());
            assertEquals(result == Activity.RESULT_OK ? 1 : 2, ThreatsManager.getInstance(app).loadAll().size());
        }
        // an app that is gone is listed by its package name
        ThreatsManager.getInstance(app).add(new Threat(null, Type.Malware, "gone.app"));
        a = Robolectric.buildActivity(ScanResultsActivity.class).setup().get();
        // gone.app is not installed, so its row names it by package.
        assertEquals("gone.app is infected with malware", ((TextView) list(a, R.id.recyclerView)
                .getChildAt(1).findViewById(R.id.txt_message)).getText().toString());
        // Dismissing a saved threat, kept's at row 0, takes it out of the store, leaving gone.app
        // alone.
        list(a, R.id.recyclerView).getChildAt(0).findViewById(R.id.btn_negative).performClick();
        assertEquals(1, ThreatsManager.getInstance(app).loadAll().size());
    }

    @Test
    public void dailyScanIsScheduledRunsInTheBackgroundSavesThreatsOnceAndIsCancelled() throws Exception {
        install("bad.app", EICAR);
        ProtectionSettingsActivity a = Robolectric.buildActivity(ProtectionSettingsActivity.class).setup().get();
        // The same row is tapped twice: first it turns daily scans on, then off, each time through
        // the dialog's positive button.
        for (String state : new String[]{"On (Recommended)", "Off (Turn on)"}) {
            a.findViewById(R.id.ll_daily_scans).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(state, ((TextView) a.findViewById(R.id.txt_daily_scan)).getText().toString());
            // each run schedules the next one, whose id is kept
            for (int run = 0; run < 2 && state.startsWith("On"); run++) {
                // Exactly one request carries the tag at each run, so a run replaces its request
                // rather than adding one.
                Set<JobRequest> pending = JobManager.instance().getAllJobRequestsForTag("scheduled_scan_tag");
                assertEquals(1, pending.size());
                JobRequest request = pending.iterator().next();
                // The config store keeps that job id as a string under the same tag.
                assertEquals(String.valueOf(request.getJobId()),
                        ConfigManager.getInstance(app, "scheduled_scan_tag").getByTag("scheduled_scan_tag"));
                // Runs the job as the platform job service would and expects SUCCESS; the scan
                // then goes on in the background until its notification appears.
                assertEquals(Job.Result.SUCCESS, new JobProxy.Common(Robolectric.setupService(PlatformJobService.class),
                        new JobCat(), request.getJobId()).executeJobRequest(request));
                await(() -> notificationTexts().contains("Scan complete: Tap here to view results"));
            }
        }
        // Turning daily scans off leaves no pending request.
        assertEquals(0, JobManager.instance().getAllJobRequestsForTag("scheduled_scan_tag").size());
        assertEquals("bad.app", ThreatsManager.getInstance(app).loadAll().get(0).getContent());
        // Both runs found bad.app, yet it is stored once.
        assertEquals(1, ThreatsManager.getInstance(app).loadAll().size());
        // the notification opens the saved list
        Intent open = shadowOf(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(12345).contentIntent).getSavedIntent();
        assertEquals(ScanResultsActivity.class.getName(), open.getComponent().getClassName());
        // No extras, so the results screen opens on the saved list, as in the second half of the
        // results test.
        assertNull(open.getExtras());
    }

    @Test
    public void newAppIsReportedSafeOrUnsafe() throws Exception {
        // Each install() delivers PACKAGE_ADDED, and the check posts a notification titled
        // Security for each app.
        install("bad.app", EICAR);
        install("good.app", "clean");
        assertTrue(notificationTexts().containsAll(Arrays.asList(
                "Security: bad.app is unsafe to use", "Security: good.app is safe to use")));
    }

    @Test
    public void bootStartsTheLockServiceOnlyWhenAnAppIsLocked() {
        List<String> started = new ArrayList<>();
        // Boot is sent twice, first with no locked app, then after one is added to AppManager.
        for (int locked = 0; locked < 2; locked++) {
            if (locked == 1) AppManager.getInstance(app).add(new App(null, "good.app"));
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            ShadowLooper.idleMainLooper();
            // getAllStartedServices keeps every start so far, so the second round also lists the
            // first round's starts under 1; the assertFalse on the 0 entry is what shows the lock
            // service came from the second boot.
            for (Intent i : shadowOf(app).getAllStartedServices()) started.add(locked + i.getComponent().getClassName());
        }
        assertTrue(started.contains("1" + AppLockService.class.getName()));
        assertFalse(started.contains("0" + AppLockService.class.getName()));
    }
}
