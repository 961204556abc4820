/*
 * Turns an alarm broadcast from LocalNotificationHandler into a visible notification. It reads the
 * title and text extras and looks up a drawable named notification_icon in the app's own
 * resources. It also attaches a PendingIntent that opens the app's launch activity when the
 * notification is tapped. Each notification gets an id taken from the clock.
 */
package se.galvolin.localnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

public class LocalNotificationReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "Unity";

    /**
     * getIdentifier returns 0 when no drawable by this name exists, and that 0 is then passed to
     * setSmallIcon.
     */
    private static final String NOTIFICATION_ICON_NAME = "notification_icon";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "At the onReceive of the RemindNotificationAlarmReceiver");

        // Get the package name so we can reopen the app right away after "tapping" the notification
        String appName = context.getPackageName();

        // Get the main intent
        Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(appName);

        // Create pending intent, and wait for it, with our main intent!
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

        // Get the icon
        int icon = context.getResources().getIdentifier(NOTIFICATION_ICON_NAME, "drawable", context.getPackageName());

        Log.d(LOG_TAG, "icon identifier: " + icon);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentTitle(intent.getStringExtra(NotificationStatics.INTENT_EXTRA_TITLE));
        mBuilder.setContentText(intent.getStringExtra(NotificationStatics.INTENT_EXTRA_TEXT));
        // Combines the device's default sound, vibration and lights.
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        mBuilder.setContentIntent(pendingIntent);

        // Current time in millis becomes the notification id.
        int notificationId = (int) Calendar.getInstance().getTimeInMillis();

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because ids come from the clock, a new notification seldom replaces an earlier one, so
        // they stack.
        mNotifyMgr.notify(notificationId, mBuilder.build());

        Log.d(LOG_TAG, "Created notification with title: " + intent.getStringExtra(NotificationStatics.INTENT_EXTRA_TITLE) + " text: " + intent.getStringExtra(NotificationStatics.INTENT_EXTRA_TEXT));
    }
}
