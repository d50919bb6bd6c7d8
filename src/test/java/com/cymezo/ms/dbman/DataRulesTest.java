package com.cymezo.ms.dbman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cymezo.ms.extras.EmailValidator;
import com.cymezo.ms.extras.Utils;
import com.cymezo.ms.models.App;
import com.cymezo.ms.models.BlockedNo;
import com.cymezo.ms.models.Config;
import com.cymezo.ms.models.Threat;
import com.cymezo.ms.models.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void configIsReplacedByTagAndEnabledWhileStored() {
        ConfigManager scan = ConfigManager.getInstance(app, "scheduled_scan_tag");
        assertFalse(scan.isEnabled());
        scan.add(new Config(null, "scheduled_scan_tag", "7"));
        scan.add(new Config(null, "scheduled_scan_tag", "8"));
        assertTrue(scan.isEnabled());
        assertEquals("8", scan.getByTag("scheduled_scan_tag"));
        scan.delete(scan.get());
        assertFalse(scan.isEnabled());

        // SetupAppLockActivity stores the e-mail through the PIN's manager
        ConfigManager pin = ConfigManager.getInstance(app, "app_lock_pin");
        pin.add(new Config(null, "app_lock_email", "a@b.co"));
        assertFalse(pin.isEnabled());
        assertEquals("a@b.co", pin.getByTag("app_lock_email"));
    }

    @Test
    public void threatWithNullIdDeletesNothing() {
        ThreatsManager threats = ThreatsManager.getInstance(app);
        threats.add(new Threat(null, Type.File, "/sdcard/x"));
        threats.delete(new Threat(null, Type.File, "/sdcard/x"));
        assertEquals(1, threats.loadAll().size());
        Threat saved = threats.loadAll().get(0);
        assertEquals(Type.File, saved.getType());
        threats.delete(saved);
        assertEquals(0, threats.loadAll().size());
    }

    @Test
    public void shippedSignaturesKnowEicarOnly() {
        MalwareManager malware = MalwareManager.getInstance(app);
        assertTrue(malware.isMalware(Utils.MD5Digest(
                "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")));
        assertFalse(malware.isMalware(Utils.MD5Digest("")));
    }

    @Test
    public void appsAndNumbersAreDeletedByNameNotId() {
        AppManager apps = AppManager.getInstance(app);
        apps.add(new App(null, "com.a"));
        apps.delete(new App(null, "com.a"));
        assertEquals(0, apps.loadAll().size());

        BlockedNoManager blocked = BlockedNoManager.getInstance(app);
        blocked.add(new BlockedNo(null, "+15551234567"));
        assertTrue(blocked.isBlocked("+15551234567"));
        blocked.delete(new BlockedNo(null, "+15551234567"));
        assertFalse(blocked.isBlocked("+15551234567"));
    }

    @Test
    public void validators() {
        assertTrue(Utils.phoneNumberValidator("+1 555 123 4567"));
        assertFalse(Utils.phoneNumberValidator(""));
        assertFalse(Utils.phoneNumberValidator("call me"));
        assertTrue(EmailValidator.getInstance().isValid("user@example.com"));
        assertFalse(EmailValidator.getInstance().isValid("user@"));
    }
}
