/*
 * Robolectric test that the launcher resolves to HomeActivity and that each of the five home cards
 * opens its own screen. The cards and screens arrays are parallel, index for index, so a new card
 * needs an entry in both.
 */
package com.cymezo.ms.Home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cymezo.ms.R;
import com.cymezo.ms.privacy.PrivacyActivity;
import com.cymezo.ms.protection.FileScannerActivity;
import com.cymezo.ms.protection.ProtectionActivity;
import com.cymezo.proxc.ui.CleanJunkActivity;
import com.cymezo.proxc.ui.StorageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachEntryStartsItsScreen() {
        // setup runs create, start and resume, so the card views exist and accept clicks.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the launcher entry of the manifest
        assertEquals(HomeActivity.class.getName(), home.getPackageManager()
                .getLaunchIntentForPackage(home.getPackageName()).getComponent().getClassName());
        int[] cards = {R.id.card_protection, R.id.card_privacy, R.id.card_file_scanner,
                R.id.card_memory_boost, R.id.card_cache_cleaner};
        Class<?>[] screens = {ProtectionActivity.class, PrivacyActivity.class, FileScannerActivity.class,
                CleanJunkActivity.class, StorageActivity.class};
        for (int i = 0; i < cards.length; i++) {
            // Each click queues one started intent, and getNextStartedActivity takes it off the
            // queue, so every check sees only the launch from its own click.
            home.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
