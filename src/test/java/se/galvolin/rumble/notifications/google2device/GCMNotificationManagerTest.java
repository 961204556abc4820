/*
 * Tests GCMNotificationManager's registration flow with background tasks run inline, so the
 * registration id is logged for Unity before register returns. Registration must send exactly one
 * RegisterPushId message when the Play services package is installed. It must send nothing when
 * that package is absent or when the installer meta-data is set as in the second test.
 * IsViewVisible is checked against the tag stored through GeneralUtils.
 */
package se.galvolin.rumble.notifications.google2device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import se.galvolin.rumble.UnityHost;
import se.galvolin.rumble.util.GeneralUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GCMNotificationManagerTest {
    @Before
    public void setUp() throws Exception {
        // Running AsyncTask work directly on the calling thread makes registration synchronous, so
        // the assertions need no waiting loop.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // each test starts as a new app process, with no messaging client yet
        ReflectionHelpers.setStaticField(GCMNotificationManager.class, "gcm", null);
        UnityHost.startLauncher();
    }

    @Test
    public void registerHandsTheRegistrationIdToUnity() {
        UnityHost.installPackage("com.google.android.gms");
        GCMNotificationManager.GCMNotificationManager();
        GCMNotificationManager.register();

        assertEquals(1, UnityHost.messages().size());
        // The id between the parentheses is not fixed, so the pattern only requires it to be
        // non-empty.
        assertTrue(UnityHost.messages().get(0).matches("NotificationManager\\.RegisterPushId\\(.+\\)"));
    }

    @Test
    public void nothingRegistersWithoutPlayServicesOrOnAnAmazonInstall() {
        // Without the Play services package installed, both calls still run but must send nothing.
        GCMNotificationManager.GCMNotificationManager();
        GCMNotificationManager.register();
        assertTrue(UnityHost.messages().isEmpty());

        UnityHost.installPackage("com.google.android.gms");
        // Play services is present now, so only the installer meta-data can keep registration and
        // unregistration silent.
        UnityHost.setInstaller("amazon");
        GCMNotificationManager.GCMNotificationManager();
        GCMNotificationManager.register();
        GCMNotificationManager.unregister();
        assertTrue(UnityHost.messages().isEmpty());
    }

    @Test
    public void isViewVisibleAnswersForTheVisibleTagOnly() {
        GeneralUtils.setCurrentVisibleViewTag("GameView");
        assertTrue(GCMNotificationManager.IsViewVisible("GameView"));
        assertFalse(GCMNotificationManager.IsViewVisible("ChatView"));
    }
}
