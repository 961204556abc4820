/*
 * Sends push broadcasts carrying a payload extra to GCMReceiver and checks the notifications it
 * posts. Each payload kind maps to a fixed notification id: chat to 1, every game event to 2 so
 * each replaces the last, the update notice to 3, and a custom message to the number after its
 * prefix, or 100 when that is not a number. Setup clears the visible view tag and installs an
 * activity for market links, so that update taps resolve. The stored push, sound and vibrate
 * settings are checked both as values and through the notifications they produce.
 */
package se.galvolin.rumble.notifications.google2device;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import se.galvolin.rumble.R;
import se.galvolin.rumble.UnityHost;
import se.galvolin.rumble.util.GeneralUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMReceiverTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // An empty tag means no view is visible, which is the state the first assertion of the
        // chat test relies on.
        GeneralUtils.setCurrentVisibleViewTag("");
        UnityHost.startLauncher();
        // a store app opens market:// links, as on most devices
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        UnityHost.installActivity(new ComponentName("com.example.store", "com.example.store.Details"), market);
    }

    /**
     * The action is the one the receiver is sent here; the main looper is idled so the broadcast
     * is handled before notifications are read.
     */
    private void push(String payload) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
        shadowOf(getMainLooper()).idle();
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    private static Intent clickIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachPayloadKindShowsItsNotification() {
        // Chat payload is %@:message@sender with + standing for a space, shown as "sender:
        // message" under the app title.
        push("%@:Hello+there@anna");
        Notification chat = notifications.getNotification(1);
        assertEquals("Rumble", title(chat));
        assertEquals("anna: Hello there", text(chat));
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), clickIntent(chat).getComponent());

        // Each pair is a payload and the text it must produce; the part after @ fills in the name,
        // with + read as a space.
        String[][] games = {
                {"pending_games", "It's your turn in a game!"},
                {"finished_game_format@bob+smith", "Your game against bob smith has finished."},
                {"game_invite_format@bob", "bob has invited you to a game."},
                {"game_invite_accepted_format@bob", "bob accepted your game invite."}};
        for (String[] game : games) {
            push(game[0]);
            // All game kinds share id 2, so each push replaces the previous one and reading id 2
            // always gives the latest.
            assertEquals(game[1], text(notifications.getNotification(2)));
        }

        push("update_available");
        Notification update = notifications.getNotification(3);
        assertEquals("A new version is available. Tap to update.", text(update));
        // Tapping the update notice opens the app's store page through the market scheme, which
        // the activity installed in setup handles.
        assertEquals(Uri.parse("market://details?id=se.galvolin.rumble"), clickIntent(update).getData());
    }

    @Test
    public void chatIsHiddenInChatViewAndUnityHearsWhileAViewIsSet() {
        // With no visible view set, nothing is sent to Unity.
        push("pending_games");
        assertTrue(UnityHost.messages().isEmpty());

        // In ChatView a chat push posts no notification but tells Unity about event 1, the chat
        // notification id.
        GeneralUtils.setCurrentVisibleViewTag("ChatView");
        push("%@:Hi@anna");
        assertNull(notifications.getNotification(1));
        assertEquals("NotificationManager.NotificationEvent(1)", UnityHost.messages().get(0));
    }

    @Test
    public void customMessagesTakeIdTitleBodyAndTargetWithFallbacks() {
        // Custom payload is custom_message_<id>@title@body@target, with + as a space; a web
        // address as the target is opened on tap.
        push("custom_message_7@Big+News@Read+this@http://example.com");
        Notification full = notifications.getNotification(7);
        assertEquals("Big News", title(full));
        assertEquals("Read this", text(full));
        assertEquals(Uri.parse("http://example.com"), clickIntent(full).getData());

        // An empty title falls back to the app name, and with no target the tap is a plain main
        // launch.
        push("custom_message_8@@Only+body");
        Notification threeParts = notifications.getNotification(8);
        assertEquals("Rumble", title(threeParts));
        assertEquals("Only body", text(threeParts));
        assertEquals(Intent.ACTION_MAIN, clickIntent(threeParts).getAction());

        // A non-numeric id falls back to 100, and the target word update leads to the store page,
        // as the update notice does.
        push("custom_message_x@T@B@update");
        assertEquals(Uri.parse("market://details?id=se.galvolin.rumble"), clickIntent(notifications.getNotification(100)).getData());
    }

    @Test
    public void settingsPersistAndTakeEffect() {
        // All three settings are on before anything has been stored.
        assertTrue(GCMReceiver.isPushEnabled() && GCMReceiver.isPushSoundEnabled() && GCMReceiver.isPushVibrateEnabled());

        push("pending_games");
        Notification defaults = notifications.getNotification(2);
        // Default sound is the app's raw resource, and vibration is requested through the defaults
        // bit mask.
        assertEquals(Uri.parse("android.resource://se.galvolin.rumble/" + R.raw.correct), defaults.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, defaults.defaults & Notification.DEFAULT_VIBRATE);

        // The setters take no context while the checks below pass the application; both forms must
        // see the same stored value.
        GCMReceiver.setPushSoundEnabled(false);
        GCMReceiver.setPushVibrateEnabled(false);
        assertFalse(GCMReceiver.isPushSoundEnabled(app) || GCMReceiver.isPushVibrateEnabled(app));
        push("%@:Hi@anna");
        Notification quiet = notifications.getNotification(1);
        assertNull(quiet.sound);
        assertEquals(0, quiet.defaults & Notification.DEFAULT_VIBRATE);

        // Three notifications show before clearing, with ids 2, 1 and 3; only id 3, the update
        // notice, must remain.
        push("update_available");
        GCMReceiver.clearNotifications(app);
        assertEquals(1, notifications.size());
        assertTrue(notifications.getNotification(3) != null);

        // With push turned off, a new game push posts nothing, so the count stays at 1.
        GCMReceiver.setPushEnabled(false);
        assertFalse(GCMReceiver.isPushEnabled(app));
        push("pending_games");
        assertEquals(1, notifications.size());
    }
}
