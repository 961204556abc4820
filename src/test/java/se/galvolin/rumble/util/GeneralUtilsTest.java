/*
 * Tests GeneralUtils' static helpers against a freshly started launcher activity. They cover the
 * device id and version, finding another app's share activity by package, and the install source
 * read from the installer meta-data. They also cover starting the home screen and writing a
 * wallpaper image to the public Pictures directory before opening it in a viewer. The helpers take
 * no activity, so each result is checked through the activity UnityHost started or through
 * Robolectric's package manager and environment.
 */
package se.galvolin.rumble.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

import se.galvolin.rumble.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.startLauncher();
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", GeneralUtils.getAndroidId());
        assertEquals("1.0", GeneralUtils.getVersion());

        PackageManager pm = activity.getPackageManager();
        ComponentName share = new ComponentName("com.example.chat", "com.example.chat.Share");
        UnityHost.installShareActivity(share);
        // Only the installed package that has a share activity resolves; a package with no such
        // activity gives null.
        assertEquals(share.getClassName(), GeneralUtils.resolveApp("com.example.chat", pm).activityInfo.name);
        assertNull(GeneralUtils.resolveApp("com.example.other", pm));
    }

    @Test
    public void installSourceComesFromTheInstallerMetaData() {
        // With no installer meta-data set, neither check is true.
        assertFalse(GeneralUtils.isInstalledFromAmazon() || GeneralUtils.isInstalledFromSamsung());
        // setInstaller replaces the whole meta-data bundle each time, so only the latest value
        // counts, and each value satisfies only its own check.
        UnityHost.setInstaller("Amazon");
        assertTrue(GeneralUtils.isInstalledFromAmazon());
        assertFalse(GeneralUtils.isInstalledFromSamsung());
        UnityHost.setInstaller("samsung");
        assertTrue(GeneralUtils.isInstalledFromSamsung());
        assertFalse(GeneralUtils.isInstalledFromAmazon());
    }

    @Test
    public void pressHomeOpensTheHomeScreen() {
        // PressHome takes no activity, yet the home intent is expected to have been started from
        // the launcher activity.
        GeneralUtils.PressHome();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void saveWallpaperWritesThePictureAndOpensIt() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG made at runtime supplies real image bytes; the 3 ends up in the file name.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        GeneralUtils.SaveWallpaper(png.toByteArray(), 3);

        // The file name is ruzzle_wallpaper, then the given number, then .png, inside the public
        // Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ruzzle_wallpaper3.png");
        assertTrue(saved.length() > 0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(saved), viewer.getData());
        assertEquals("image/*", viewer.getType());
    }

    @Test
    public void saveWallpaperOfBytesThatAreNoImageLeavesAnEmptyFile() {
        // Bytes that are not an image: the file is still created, but nothing is written into it.
        GeneralUtils.SaveWallpaper(new byte[]{1, 2, 3}, 4);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ruzzle_wallpaper4.png");
        assertTrue(saved.exists());
        assertEquals(0, saved.length());
    }
}
