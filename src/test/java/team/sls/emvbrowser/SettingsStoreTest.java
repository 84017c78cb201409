/*
 * Saves the settings and two application entries to the default shared preferences as JSON under
 * the key Settings. It then changes the fields in memory, loads them back, and checks that the
 * flags, labels, AIDs and active states return as saved.
 */
package team.sls.emvbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import app.util.HexBytes;
import data.codec.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppEmvBrowser.class)
public class SettingsStoreTest {

    @Test
    public void savesFlagsAndTwoAppsAndLoadsThemBack() {
        AppEmvBrowser app = (AppEmvBrowser) RuntimeEnvironment.getApplication();
        AppEmvBrowser.SettingsStore settings = app.settings;
        settings.readPaysMode = true;
        settings.readCplc = false;
        // The label contains quotes, so the round trip also covers string escaping.
        EmvTransaction visa = new EmvTransaction(HexBytes.fromHex("A0000000031010"), "Visa \"classic\"");
        EmvTransaction mc = new EmvTransaction(HexBytes.fromHex("A0000000041010"), "Mastercard");
        // The second entry is saved inactive, so the test can check that the active flag is
        // restored per entry.
        mc.active = false;
        settings.aids.add(visa);
        settings.aids.add(mc);
        settings.save();

        String json = PreferenceManager.getDefaultSharedPreferences(app).getString("Settings", "");
        // The Apps array holds one entry for each application, whether active or not.
        assertEquals(2, new JsonObject(json).getArray("Apps").size());

        settings.readPaysMode = false;
        settings.readCplc = true;
        settings.aids.clear();
        settings.load();
        assertTrue(settings.readPaysMode);
        assertFalse(settings.readCplc);
        // The test never changes readUid, and it comes back true.
        assertTrue(settings.readUid);
        assertEquals(2, settings.aids.size());
        assertEquals("Visa \"classic\"", settings.aids.get(0).label);
        assertEquals("A0000000041010", settings.aids.get(1).aid.toHex());
        assertTrue(settings.aids.get(0).active);
        assertFalse(settings.aids.get(1).active);
    }
}
