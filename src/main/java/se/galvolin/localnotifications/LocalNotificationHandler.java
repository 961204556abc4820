/*
 * Schedules delayed local notifications through AlarmManager and cancels them all on demand. Each
 * alarm fires a broadcast to LocalNotificationReceiver that carries the title and text as extras,
 * keyed by a request code taken from the current time. Those codes are appended to a
 * comma-separated string in the default SharedPreferences. cancelAllNotifications later splits
 * that string to rebuild matching PendingIntents, cancels each alarm, and then deletes the stored
 * list.
 */
package se.galvolin.localnotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class LocalNotificationHandler
{
    private static final String LOG_TAG = "Unity";
    /**
     * Preference key for the recorded codes, holding for example 12,34 after two schedules.
     */
    private static final String SHARED_PREFS_NOTIFICATIONS_REQUEST_CODE_CSV = "NotificationRequestCodeCSV";

    public static void scheduleNotification(Activity activity, int secondsFromNow, String title, String text)
    {
        // Only a delay of exactly zero is skipped, so negative values still reach the alarm.
        if (secondsFromNow != 0)
        {
            Log.d(LOG_TAG, "Schedule notification alarm in " + secondsFromNow + " seconds with title: " + title + " and text: " + text);

            // Casting the millisecond clock to int keeps only its low 32 bits, so a code can be
            // negative; this code is what identifies the alarm's PendingIntent later.
            int requestCode = (int) Calendar.getInstance().getTimeInMillis();

            // Define an intent specifying what sould be sent when the notification triggers.
            Intent notificationIntent = new Intent(activity, LocalNotificationReceiver.class);
            notificationIntent.putExtra(NotificationStatics.INTENT_EXTRA_TITLE, title);
            notificationIntent.putExtra(NotificationStatics.INTENT_EXTRA_TEXT, text);
            // With flags 0, an existing PendingIntent with the same code and intent is returned as
            // it is.
            PendingIntent intentForNotification = PendingIntent.getBroadcast(activity, requestCode, notificationIntent, 0);

            // Grab the Calendar, and set it to trigger after given seconds.
            Calendar currentTimeCalendar = Calendar.getInstance();
            currentTimeCalendar.add(Calendar.SECOND, secondsFromNow);

            // Get millis from Calendar actually timeToTriggerNotification
            long notificationTime = currentTimeCalendar.getTimeInMillis();

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
            alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime, intentForNotification);

            // Recording the code is what lets cancelAllNotifications find this alarm, and without
            // it the alarm could not be cancelled here.
            addRequestCodeToSharedPreferences(activity, requestCode + "");
            Log.i(LOG_TAG, "Set notification alarm with requestCode " + requestCode);
        }
    }

    /**
     * Clears notifications already shown, cancels each recorded alarm, then deletes the record,
     * even when it was empty.
     */
    public static void cancelAllNotifications(Activity activity)
    {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        String requestCodesCSV = getNotificationAlarm(activity);
        // An empty string means nothing was recorded, and splitting it would yield one empty entry
        // that parses to 0.
        if (!requestCodesCSV.equals(""))
        {
            // Turn the CSV into array
            String[] requestCodeArray = requestCodesCSV.split(",");

            // Loop through all requestCodes!
            for (String requestCodeString : requestCodeArray)
            {
                // Turn the actual String into int
                int requestCode = getIntValue(requestCodeString);

                Intent notificationIntent = new Intent(activity, LocalNotificationReceiver.class);
                // PendingIntent matching ignores extras, so an intent without them and the same
                // request code finds the scheduled alarm.
                PendingIntent broadcastIntent = PendingIntent.getBroadcast(activity, requestCode, notificationIntent, 0);

                AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
                // Cancelling works per PendingIntent, so each code needs its own cancel call.
                alarmManager.cancel(broadcastIntent);

                Log.d(LOG_TAG, "Cancelled alarm with requestCode " + requestCode);
            }
        }
        else
        {
            Log.d(LOG_TAG, "NotificationRequestCodes from SharedPrefs was empty, nothing to remove!");
        }
        // Runs after the loop, so the list is dropped only once every code was handled.
        removeNotificationAlarm(activity);
    }

    /**
     * Appends one code, turning an empty list into 12 and then 12 into 12,34.
     */
    private static void addRequestCodeToSharedPreferences(Context context, String requestCode)
    {
        Log.i(LOG_TAG, "At addRequestCodeToSharedPreferences");
        // Get the ALREADY saved notification CSV, might be empty, if so, add the first.
        String notificationAlarmsCSV = getNotificationAlarm(context);
        if (!notificationAlarmsCSV.equals(""))
        {
            // Add , then add next requestCode!
            notificationAlarmsCSV += ("," + requestCode);
            Log.i(LOG_TAG, "Added as notificationRequestCodeCSV: " + notificationAlarmsCSV);
        }
        else
        {
            // CSV was empty, add current request code!
            notificationAlarmsCSV = requestCode;
        }
        setNotificationAlarm(context, notificationAlarmsCSV);
    }

    private static String getNotificationAlarm(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(SHARED_PREFS_NOTIFICATIONS_REQUEST_CODE_CSV, "");
    }

    private static void setNotificationAlarm(Context context, String notificationAlarm)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the list is stored before scheduleNotification logs
        // success.
        prefs.edit().putString(SHARED_PREFS_NOTIFICATIONS_REQUEST_CODE_CSV, notificationAlarm).commit();
    }

    private static void removeNotificationAlarm(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove(SHARED_PREFS_NOTIFICATIONS_REQUEST_CODE_CSV).commit();
    }


    /**
     * Parses one recorded code; an unparseable entry logs an error and yields 0.
     */
    private static int getIntValue(String time)
    {
        int timeToCheckForInt = 0;
        try
        {
            // Integer.valueOf accepts a leading minus, so negative codes from the int cast parse
            // back correctly.
            timeToCheckForInt = Integer.valueOf(time);
        } catch (NumberFormatException nfe)
        {
            Log.e(LOG_TAG, "Failed to convert time String to int.");
            nfe.printStackTrace();
        }
        return timeToCheckForInt;
    }

}
