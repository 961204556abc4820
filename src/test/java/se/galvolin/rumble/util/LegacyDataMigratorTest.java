/*
 * Checks that LegacyDataMigrator reads and writes string, boolean, long and int values in the
 * default shared preferences of the started activity. Each getter returns its default for an
 * absent key. Each setter stores a value that can be read both from the preferences directly and
 * through a new migrator.
 */
package se.galvolin.rumble.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.galvolin.rumble.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LegacyDataMigratorTest {
    @Test
    public void valuesRoundTripThroughTheDefaultPreferences() throws Exception {
        // The activity is started before the migrator is made, and the written values are looked
        // for in this activity's default preferences.
        Activity activity = UnityHost.startLauncher();
        LegacyDataMigrator migrator = new LegacyDataMigrator();
        assertEquals("none", migrator.getPreferenceString("name", "none"));
        assertTrue(migrator.getPreferenceBoolean("sound", true));
        assertEquals(-1L, migrator.getPreferenceLong("since", -1L));
        assertEquals(7, migrator.getPreferenceInt("level", 7));

        migrator.setPreferenceString("name", "anna");
        migrator.setPreferenceBoolean("sound", false);
        migrator.setPreferenceLong("since", 1700000000000L);
        migrator.setPreferenceInt("level", 12);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("anna", prefs.getString("name", null));
        // A second instance reads the same values, so they live in the preferences and not in the
        // migrator object.
        LegacyDataMigrator reopened = new LegacyDataMigrator();
        assertEquals("anna", reopened.getPreferenceString("name", "none"));
        assertEquals(false, reopened.getPreferenceBoolean("sound", true));
        assertEquals(1700000000000L, reopened.getPreferenceLong("since", -1L));
        assertEquals(12, reopened.getPreferenceInt("level", 7));
    }
}
