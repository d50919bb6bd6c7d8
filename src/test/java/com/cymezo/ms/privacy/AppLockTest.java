/*
 * Robolectric tests of app locking end to end: the privacy screen's entries, PIN setup, the PIN
 * pad, moving apps between the unlocked and locked lists, and the service that interrupts a locked
 * foreground app. All tests share one AppLockService created in setUp, so its lockedApps list and
 * timer can be checked directly. Every click is followed by idling the main looper, because list
 * and dialog updates are posted there.
 */
package com.cymezo.ms.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.cymezo.antivirus.privacy.IAppLockInterface;
import com.cymezo.ms.R;
import com.cymezo.ms.dbman.AppManager;
import com.cymezo.ms.dbman.ConfigManager;
import com.cymezo.ms.extras.Utils;
import com.cymezo.ms.models.Config;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    static final String PKG = "com.example.chat";
    Application app;
    ServiceController<AppLockService> controller;
    AppLockService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(AppLockService.class).create();
        service = controller.get();
        // Routes any bindService for this component straight to the service's binder, so the
        // activities talk to the same instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppLockService.class), service.onBind(null));
    }

    @After
    public void stopTimer() {
        // Runs after every test, so the service's timer thread does not carry over into the next
        // one.
        service.timer.cancel();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    void setPin() {
        // Stores the digest of 1234 under the PIN tag, the same form the setup flow writes, so
        // screens behave as if a PIN had been set.
        ConfigManager.getInstance(app, "app_lock_pin")
                .add(new Config(null, "app_lock_pin", Utils.MD5Digest("1234")));
    }

    void tap(Activity a, int... ids) {
        // All ids are clicked in order before a single idle, so the work posted by every tap runs
        // together.
        for (int id : ids) a.findViewById(id).performClick();
        idle();
    }

    /** one setup step; the error it shows, or null when it passed on */
    CharSequence step(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edt_action)).setText(text);
        tap(a, R.id.btn_next_action);
        return ((TextInputLayout) a.findViewById(R.id.txi_action)).getError();
    }

    @Test
    public void privacyScreenOpensAppLockAndAsksCallLogPermission() {
        PrivacyActivity a = Robolectric.setupActivity(PrivacyActivity.class);
        tap(a, R.id.card_app_lock);
        assertEquals(AppLockActivity.class.getName(), next().getComponent().getClassName());
        tap(a, R.id.card_call_block);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        // 0 is PackageManager.PERMISSION_GRANTED, so reporting a granted result for the
        // BLOCK_CONTACT request opens the call blocker.
        a.onRequestPermissionsResult(PrivacyActivity.BLOCK_CONTACT, a.permissions, new int[]{0});
        assertEquals(CallBlockerActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void setupRefusesBadInputThenStoresPinHashAndEmail() {
        // With no stored PIN, the lock screen finishes at once and starts setup instead.
        assertTrue(Robolectric.setupActivity(AppLockActivity.class).isFinishing());
        assertEquals(SetupAppLockActivity.class.getName(), next().getComponent().getClassName());

        ActivityController<SetupAppLockActivity> c = Robolectric.buildActivity(SetupAppLockActivity.class).setup();
        SetupAppLockActivity a = c.get();
        // Three and five digits are refused and four are accepted, so a PIN must be exactly four
        // digits long.
        assertNotNull(step(a, "123"));
        assertNotNull(step(a, "12345"));
        assertNull(step(a, "1234"));
        // a turned screen keeps its one step and the PIN
        a = c.recreate().get();
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        // The confirm step refuses 1243 because it differs from the first entry.
        assertNotNull(step(a, "1243"));
        assertNull(step(a, "1234"));
        // The email step switches the field to text input. Only the class bits are compared, so
        // variation flags do not matter.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((EditText) a.findViewById(R.id.edt_action)).getInputType() & InputType.TYPE_MASK_CLASS);
        assertNotNull(step(a, "me@"));
        assertNull(step(a, "me@mail.com"));

        ConfigManager config = ConfigManager.getInstance(app, "app_lock_pin");
        // The PIN tag holds the digest, not the digits.
        assertEquals(Utils.MD5Digest("1234"), config.getByTag("app_lock_pin"));
        assertEquals("me@mail.com", config.getByTag("app_lock_email"));
        assertEquals(AppLockActivity.class.getName(), next().getComponent().getClassName());
        // with a pin the app lock asks for it first
        assertTrue(Robolectric.setupActivity(AppLockActivity.class).isFinishing());
        assertEquals(AppLockAuth.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void pinPadToastsWrongPinDeletesAndOpensAppLock() {
        setPin();
        AppLockAuth a = Robolectric.setupActivity(AppLockAuth.class);
        // Typing 1235 fills four digits, which triggers the check against 1234; a wrong PIN shows
        // a toast and starts nothing.
        tap(a, R.id.txt_one, R.id.txt_two, R.id.txt_three, R.id.txt_five);
        assertEquals("The pin you have entered is incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // Delete drops only the last digit: three dots stay shown and the fourth hides, so typing
        // 4 afterwards completes 1234.
        tap(a, R.id.btn_delete);
        assertEquals(View.VISIBLE, a.img_three.getVisibility());
        assertEquals(View.GONE, a.img_four.getVisibility());
        tap(a, R.id.txt_four);
        assertEquals("auth", next().getStringExtra("auth"));
        assertTrue(a.isFinishing());
    }

    void install() {
        // Registers PKG with an icon and a launcher activity, which is what puts it in the app
        // lists next to this app.
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(PKG, new ColorDrawable());
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        setPin();
    }

    /** presses the lock button of PKG's row in the list of that type */
    void press(AppLockActivity a, int type) {
        // fragments[0] is the unlocked list and fragments[1] the locked one, as the counts in the
        // locking test show.
        AppsFragment f = a.fragments[type];
        int i = 0;
        while (!f.adapter.apps.get(i).getPackageName().equals(PKG)) i++;
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        View button = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_lock);
        // a quick second tap, on a row that is going, does nothing
        button.performClick();
        button.performClick();
        idle();
    }

    @Test
    public void lockingAndUnlockingMoveTheAppAndStoreIt() {
        install();
        // The auth extra lets the lock screen open directly, even though install has set a PIN.
        AppLockActivity a = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app, AppLockActivity.class).putExtra("auth", "auth")).setup().get();
        idle();
        // this app and PKG are launchable
        assertEquals(2, a.fragments[0].adapter.getItemCount());
        assertEquals(0, a.fragments[1].adapter.getItemCount());

        press(a, 0);
        // Locking stores PKG in AppManager and in the service's list and moves its row, turning
        // counts of 2 and 0 into 1 and 1.
        assertEquals(1, AppManager.getInstance(app).loadAll().size());
        assertEquals(PKG, AppManager.getInstance(app).loadAll().get(0).getPackageName());
        assertEquals(PKG, service.lockedApps.get(0).getPackageName());
        assertEquals(1, a.fragments[0].adapter.getItemCount());
        assertEquals(1, a.fragments[1].adapter.getItemCount());

        press(a, 1);
        assertTrue(AppManager.getInstance(app).loadAll().isEmpty());
        assertTrue(service.lockedApps.isEmpty());
        assertEquals(2, a.fragments[0].adapter.getItemCount());
        assertEquals(0, a.fragments[1].adapter.getItemCount());
    }

    @Test
    public void lockedForegroundAppBringsUpPinUntilLetThrough() throws Exception {
        install();
        // Locks PKG through the service's AIDL interface, as a bound client would.
        IAppLockInterface.Stub.asInterface(service.onBind(null)).add(PKG);
        long now = System.currentTimeMillis();
        ((ShadowUsageStatsManager) shadowOf((UsageStatsManager) app.getSystemService("usagestats")))
                .addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder
                        .newBuilder().setPackageName(PKG).setFirstTimeStamp(now - 5000)
                        .setLastTimeStamp(now).setLastTimeUsed(now).build());
        controller.startCommand(0, 1);
        // a second start replaces the check that the first one scheduled
        Timer first = service.timer;
        controller.startCommand(0, 2);
        assertTrue(cancelled(first));
        Intent auth = null;
        // The check runs on the Timer thread, not the looper, so the launch is polled for up to
        // 100 times 10 ms, one second in all.
        for (int i = 0; i < 100 && auth == null; i++) {
            Thread.sleep(10);
            auth = next();
        }
        // Stopping the timer and clearing queued launches leaves next() to report only what the
        // PIN pad starts.
        service.timer.cancel();
        shadowOf(app).clearNextStartedActivities();
        assertEquals(AppLockAuth.class.getName(), auth.getComponent().getClassName());
        assertEquals(PKG, auth.getStringExtra("packageName"));

        AppLockAuth a = Robolectric.buildActivity(AppLockAuth.class, auth).setup().get();
        idle();
        tap(a, R.id.txt_one, R.id.txt_two, R.id.txt_three, R.id.txt_four);
        assertEquals(PKG, next().getComponent().getPackageName());
        // Once let through, the foreground PKG no longer counts as locked, so the service would
        // not interrupt it again.
        assertFalse(service.isLocked(service.getForeGroundApp()));
        controller.destroy();
        assertTrue(cancelled(service.timer));
    }

    /**
     * A cancelled Timer throws IllegalStateException on schedule. A live one accepts this empty
     * task, which is set a minute out so it does not fire during the check.
     */
    static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }
}
