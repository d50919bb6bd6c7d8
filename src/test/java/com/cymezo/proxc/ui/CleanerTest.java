/*
 * Checks two cleaner screens under Robolectric: StorageActivity lists app caches from faked
 * StorageStats and opens an app's settings page, and CleanJunkActivity kills listed processes,
 * shows the freed size and returns home. Both run their scan on a worker thread, so scanned()
 * waits for its end before either screen is used.
 */
package com.cymezo.proxc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.cymezo.ms.Home.HomeActivity;
import com.cymezo.ms.R;
import com.cymezo.proxc.model.JunkInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {

    Application app = RuntimeEnvironment.getApplication();

    // The scan task runs on a worker thread: true once onFinish painted the button red and enabled it.
    boolean scanned(Button b) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, each draining the main looper so onFinish can run;
        // false on timeout, and a red but disabled button also gives false.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (b.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) b.getBackground()).getColor() == app.getColor(R.color.red_a700)) {
                return b.isEnabled();
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void cacheCleanerListsBigCachesAndOpensSettings() throws Exception {
        // Three apps with these cache sizes: the list shows two, so 13999 falls under the cutoff
        // and 14000 does not; the total, 14000 + 20000 = 34000 bytes, reads "34 kB" in 1000-byte
        // units.
        for (long size : new long[] {14000, 13999, 20000}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = "p" + size;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pi.packageName;
            shadowOf(app.getPackageManager()).installPackage(pi);
            shadowOf(app.getPackageManager()).setApplicationIcon(pi.packageName, new ColorDrawable());
            StorageStats stats = new StorageStats();
            stats.cacheBytes = size;
            shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(
                    StorageManager.UUID_DEFAULT, pi.packageName, Process.myUserHandle(), stats);
        }
        StorageActivity a = Robolectric.buildActivity(StorageActivity.class).setup().get();
        assertTrue(scanned(a.btn_clean));
        assertEquals(2, a.adapter.getItemCount());
        assertEquals("34 kB", ((TextView) a.findViewById(R.id.total_size)).getText().toString());
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerView);
        // A measure and layout pass creates the view holders that findViewHolderForAdapterPosition
        // looks up.
        rv.measure(0, 0);
        rv.layout(0, 0, 500, 500);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_clean).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The settings page is opened for the package of row 1, through a package: URI.
        assertEquals("package:" + a.adapter.junkInfos.get(1).mPackageName, intent.getDataString());
    }

    @Test
    public void memoryBoostCleansAndGoesHome() throws Exception {
        CleanJunkActivity a = Robolectric.buildActivity(CleanJunkActivity.class).setup().get();
        assertTrue(scanned(a.btn_clean));

        // The host's /proc holds no Android app processes, so the scan lists none: one stands in.
        JunkInfo info = new JunkInfo();
        info.mPackageName = "p1";
        a.adapter.junkInfos.add(info);
        // 1,500,000 bytes is the freed size the clean reports.
        a.size = 1500000;
        // "1.5 MB", and "1,5 MB" where the decimal separator is a comma
        for (String locale : new String[] {"en", "de"}) {
            RuntimeEnvironment.setQualifiers(locale);
            a.btn_clean.performClick();
            // The clean asks ActivityManager to kill p1's background processes.
            assertEquals("p1", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
            assertEquals("MB Cleared", ((TextView) a.findViewById(R.id.txt_optim)).getText().toString());
            // Two seconds let the freed-size count run to its end; it settles at 1 in either
            // locale.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("1", ((TextView) a.findViewById(R.id.txt_totalsize)).getText().toString());
        }

        // Finishing opens HomeActivity and closes this screen.
        a.findViewById(R.id.btn_finish).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
