/*
 * Checks that StoragePathResolver's static getters return the absolute paths of the launcher
 * activity's own directories and of the public external directories. It also checks that the
 * readable and writable checks follow the external storage state. Every expected path is read from
 * the same activity that UnityHost starts before each test, so the test holds in whatever
 * directories Robolectric provides.
 */
package se.galvolin.androidplugin;

import android.app.Activity;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import se.galvolin.rumble.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoragePathResolverTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.startLauncher();
    }

    @Test
    public void pathsComeFromTheCurrentActivity() {
        assertEquals(activity.getFilesDir().getAbsolutePath(), StoragePathResolver.getInternalStorageDirectory());
        assertEquals(activity.getCacheDir().getAbsolutePath(), StoragePathResolver.getInternalCacheDirectory());
        // The sub-directory name is passed through unchanged, so "Saves" yields the activity's
        // external files directory of that type.
        assertEquals(activity.getExternalFilesDir("Saves").getAbsolutePath(), StoragePathResolver.getExternalStorageAppDirectory("Saves"));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                StoragePathResolver.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    @Test
    public void writableAndReadableFollowTheStorageState() {
        // ShadowEnvironment sets the state that Environment reports: mounted allows both reading
        // and writing, read-only mounting allows reading only, and removed allows neither.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(StoragePathResolver.isExternalStorageWritable() && StoragePathResolver.isExternalStorageReadable());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(StoragePathResolver.isExternalStorageWritable());
        assertTrue(StoragePathResolver.isExternalStorageReadable());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(StoragePathResolver.isExternalStorageWritable() || StoragePathResolver.isExternalStorageReadable());
    }
}
