/*
 * Drives LocalNotificationHandler through Robolectric's alarm and notification managers.
 * Scheduling sets an RTC wake-up alarm. Firing that alarm and idling the main looper posts a
 * notification with the given title, text and icon, and tapping it reopens the launcher activity.
 * Cancelling removes shown notifications, every pending alarm and the stored request-code
 * preference, and a zero delay schedules nothing. Tests call scheduleTwo first so that two alarms
 * exist, and then fire only the one peeked first.
 */
package se.galvolin.localnotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import se.galvolin.rumble.R;
import se.galvolin.rumble.UnityHost;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationHandlerTest {
    private Activity activity;
    /**
     * Shadows of the activity's system services, taken once per test so that assertions read what
     * the code under test handed to those services.
     */
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.startLauncher();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Delays of 60 and 120; the tests expect the peeked alarm to be the 60 one, whose notification
     * is titled Come back.
     */
    private void scheduleTwo() throws InterruptedException {
        LocalNotificationHandler.scheduleNotification(activity, 60, "Come back", "Your turn");
        // request codes come from the clock's milliseconds
        Thread.sleep(5);
        LocalNotificationHandler.scheduleNotification(activity, 120, "Still there?", "Play again");
    }

    @Test
    public void scheduledNotificationsFireAndShow() throws Exception {
        scheduleTwo();
        assertEquals(2, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        // Firing delivers the alarm's pending intent; idling the looper lets whatever it triggers
        // run on the main thread before the notification is read.
        alarms.fireAlarm(first);
        shadowOf(getMainLooper()).idle();

        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your turn", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon, shown.getSmallIcon().getResId());
        // Tapping the notification must lead back to the activity that scheduled it, compared by
        // component.
        assertEquals(activity.getComponentName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void cancelAllRemovesShownNotificationsAndEveryAlarm() throws Exception {
        scheduleTwo();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();

        // Called after one alarm has fired, so both a shown notification and a still-pending alarm
        // must be removed.
        LocalNotificationHandler.cancelAllNotifications(activity);
        assertEquals(0, notifications.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The preference key that holds the request codes must be removed entirely, not just left
        // empty.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("NotificationRequestCodeCSV"));
    }

    @Test
    public void zeroDelaySchedulesNothing() {
        // Zero is the boundary case: no alarm may be set for it.
        LocalNotificationHandler.scheduleNotification(activity, 0, "Never", "Shown");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
