package se.galvolin.rumble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.galvolin.rumble.notifications.google2device.GCMNotificationManager;

/**
 * The start: Android starts the launcher activity on a device with Play services, then this
 * plays Unity's part, making its first calls, and prints what Unity gets back.
 * Run with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void start() throws Exception {
        // Without this package installed, register() sends Unity nothing.
        UnityHost.installPackage("com.google.android.gms");
        UnityHost.startLauncher();

        GCMNotificationManager.GCMNotificationManager();
        GCMNotificationManager.register();

        // The registration id comes back from a background task, as it does to Unity.
        for (int i = 0; i < 500 && UnityHost.messages().isEmpty(); i++) {
            // Polls at most 500 times 10 ms, about five seconds, and stops as soon as the first
            // message is logged.
            Thread.sleep(10);
        }
        for (String message : UnityHost.messages()) {
            System.out.println("UnitySendMessage: " + message);
        }
    }
}
