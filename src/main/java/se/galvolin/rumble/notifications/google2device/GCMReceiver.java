/*
 * Turns incoming GCM broadcasts into system notifications and tells Unity which kind arrived.
 * onReceive passes only RECEIVE intents to handleMessage, which lowercases the payload and tests
 * it against several marker substrings; each match picks a NotificationType, builds the text from
 * string resources or from fields cut out of the payload with regular expressions, and calls
 * showNotification. showNotification posts nothing unless the push preference is on, and reads the
 * sound and vibrate preferences to pick its alerts. The static getters and setters share the
 * preference keys, and their one-argument overloads take the context from the current Unity
 * activity.
 */
package se.galvolin.rumble.notifications.google2device;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import se.galvolin.rumble.R;
import se.galvolin.rumble.notifications.objects.NotificationType;
import se.galvolin.rumble.util.GeneralUtils;

public class GCMReceiver extends BroadcastReceiver{
	private static String tag = "GCMReceiver";

    /**
     * Keys in the default shared preferences; each getter falls back to true, so all three
     * behaviours stay on until a setter writes false.
     */
    private static final String PUSHENABLED = "PUSHENABLED";
    private static final String PUSHVIBRATEENABLED = "PUSHVIBRATEENABLED";
    private static final String PUSHSOUNDENABLED = "PUSHSOUNDENABLED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(tag, "onReceive: " + intent.getAction());
        // getAction() must be non-null here, since equals is called on it.
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            Log.d(tag, "the intent's action was RECEIVE, so theoritically we will do something with the message");
            handleMessage(context, intent);
        }
        else{
            Log.d(tag, "the intent's action was NOT RECEIVE, so we probably not do anything with the message");
        }
	}

    private void handleMessage(Context context, Intent intent) {

        Log.d(tag, "at handleMessage");
        // With no payload extra the method does nothing further, not even the Unity event.
        String message = intent.getStringExtra("payload");
        Log.d(tag, "Original message: " + message);
        if (message != null) {
            NotificationType typeOfNotification = null;
            String messageLowerCase = message.toLowerCase(Locale.ENGLISH);

            PackageManager pm = context.getPackageManager();
            Intent intentToStartWhenClickOnNotification = pm.getLaunchIntentForPackage(context.getPackageName());
            // CLEAR_TOP with SINGLE_TOP makes a tap bring back the app's existing activity instead
            // of stacking a new one; every built-in type except the update notice reuses this one
            // intent.
            intentToStartWhenClickOnNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The marker checks are separate ifs, not else-ifs, so a payload that holds several
            // markers posts one notification per match, and typeOfNotification ends as the last
            // match, which is the type Unity is told about.
            if (messageLowerCase.startsWith("%@")) {
                typeOfNotification = NotificationType.CHAT_MESSAGE;

                String notificationMessage = extractChatMessageFromNotification(message);
                // While the view tagged ChatView is showing, the chat notification is skipped, but
                // typeOfNotification is already set, so the Unity event below still fires.
                if(GeneralUtils.getCurrentVisibleViewTag().equals("ChatView") ){
                }
                else{
                    // The type's group number serves as both the notification id and the
                    // PendingIntent request code, so a new notification of the same group replaces
                    // the earlier one instead of adding another.
                    showNotification(context, typeOfNotification.getGroup(), context.getString(R.string.app_name), notificationMessage, intentToStartWhenClickOnNotification);
                }
            }


            if (messageLowerCase.contains("pending_games")) {
                typeOfNotification = NotificationType.PENDING_GAME;

                String notificationMessage = context.getResources().getString(R.string.notification_pending_games);
                showNotification(context, typeOfNotification.getGroup(), context.getResources().getString(R.string.app_name), notificationMessage, intentToStartWhenClickOnNotification);
            }
            if (messageLowerCase.contains("finished_game_format")) {
                typeOfNotification = NotificationType.FINISHED_GAME;

                // The username is everything after the first '@', with '+' turned into spaces; see
                // getParameter.
                String username = getParameter(message);

                String notificationMessage = context.getResources().getString(R.string.notification_finished_game_format, username);
                showNotification(context, typeOfNotification.getGroup(), context.getResources().getString(R.string.app_name), notificationMessage, intentToStartWhenClickOnNotification);
            }
            if (messageLowerCase.contains("game_invite_format")) {
                typeOfNotification = NotificationType.GAME_INVITE;

                String username = getParameter(message);

                String notificationMessage = context.getResources().getString(R.string.notification_game_invite_format, username);
                showNotification(context, typeOfNotification.getGroup(), context.getResources().getString(R.string.app_name), notificationMessage, intentToStartWhenClickOnNotification);
            }
            if (messageLowerCase.contains("game_invite_accepted_format")) {
                typeOfNotification = NotificationType.GAME_INVITE_ACCEPTED;

                String username = getParameter(message);

                String notificationMessage = context.getResources().getString(R.string.notification_game_invite_accepted_format, username);
                showNotification(context, typeOfNotification.getGroup(), context.getResources().getString(R.string.app_name), notificationMessage, intentToStartWhenClickOnNotification);
            }
            if (messageLowerCase.contains("update_available")) {
                typeOfNotification = NotificationType.UPDATE_AVAILABLE;

                String notificationMessage = context.getResources().getString(R.string.notification_update_available);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                try {
                    marketIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                    // Throwing here sends the no-store case into the same catch that switches to
                    // the web address, so a device with no market handler gets the browser link.
                    if (marketIntent.resolveActivity(context.getPackageManager()) == null) throw new ActivityNotFoundException();
                }
                catch(ActivityNotFoundException anfe) {
                    marketIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                }
                showNotification(context, typeOfNotification.getGroup(), context.getResources().getString(R.string.app_name), notificationMessage, marketIntent);
            }
            if (messageLowerCase.contains("custom_message_")) {
                typeOfNotification = NotificationType.CUSTOM_MESSAGE;

                // The custom payload carries its own id, title, body and tap target, so unlike the
                // other types it is not keyed by group number; the extract methods below describe
                // the field layout.
                int id = extractCustomMessageIdFromNotification(message);
                String notificationTitle = extractCustomMessageTitleFromNotification(context, message);

                String notificationMessage = extractCustomMessageBodyOfMessageFromNotification(message);

                Intent intentToStart = extractCustomMessageIntentFromNotification(message, context);
                showNotification(context, id, notificationTitle, notificationMessage, intentToStart);
            }

            if (typeOfNotification != null) {
                Log.d(tag, "the message is of type " + typeOfNotification);
                // Unity is told only when some view tag is set and a Unity activity exists; the
                // group number goes as a decimal string.
                if (GeneralUtils.getCurrentVisibleViewTag().equals("")) {
                }
                else {
                    if(UnityPlayer.currentActivity!= null)
                        UnityPlayer.UnitySendMessage("NotificationManager", "NotificationEvent", Integer.toString(typeOfNotification.getGroup()));
                }

            }
            else {
                Log.d(tag, "the message was null!");
            }
        }
    }

    private void startMainActivity(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * The title is the second '@'-separated field after custom_message_, so
     * custom_message_7@Big+News@Play+now@update gives "Big News". The four-field pattern is tried
     * first, then the three-field form without a tap target; with no match the app name stays.
     */
    private String extractCustomMessageTitleFromNotification(Context context, String message) {
        String titleString = context.getResources().getString(R.string.app_name);
        try {
            // find() accepts the marker anywhere in the payload, and CASE_INSENSITIVE accepts any
            // case. Each (.*) is greedy, so extra '@' signs go into the first group:
            // custom_message_5@Hi@Body@x@gamelist yields id text "5@Hi" and title "Body".
            Pattern regex = Pattern.compile("custom_message_(.*)@(.*)@(.*)@(.*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher regexMatcher = regex.matcher(message);
            if (regexMatcher.find()) {
                titleString = regexMatcher.group(2);
            } else {
                Pattern regex1 = Pattern.compile("custom_message_(.*)@(.*)@(.*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                Matcher regexMatcher1 = regex1.matcher(message);
                if (regexMatcher1.find()) {
                    titleString = regexMatcher1.group(2);
                }
            }
        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }

        //finally replace any plus with spaces
        titleString = titleString.replace("+", " ");
        // The empty check runs after plus replacement, so only a truly empty field falls back; a
        // title of "+" becomes one space and is kept.
        if("".equals(titleString)){
            titleString = context.getResources().getString(R.string.app_name);
        }
        
        return titleString;
    }

    /**
     * The body is the third field, found with the same two patterns as the title; with no match it
     * stays empty, so the notification shows a title but no text.
     */
    private String extractCustomMessageBodyOfMessageFromNotification(String message) {
        String messageString = "";
        try {

            Pattern regex = Pattern.compile("custom_message_(.*)@(.*)@(.*)@(.*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher regexMatcher = regex.matcher(message);
            if (regexMatcher.find()) {
                messageString = regexMatcher.group(3);
            } else {
                Pattern regex1 = Pattern.compile("custom_message_(.*)@(.*)@(.*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                Matcher regexMatcher1 = regex1.matcher(message);
                if (regexMatcher1.find()) {
                    messageString = regexMatcher1.group(3);
                }
            }
        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }

        //finally replace any plus with spaces
        messageString = messageString.replace("+", " ");
        return messageString;
    }

    /**
     * The id is the first field parsed as an int; no match, or text that is not a number, such as
     * "5@Hi" from the greedy example above, leaves 100.
     */
    private int extractCustomMessageIdFromNotification(String message) {
        String idString = "100";
        try {

            Pattern regex = Pattern.compile("custom_message_(.*)@(.*)@(.*)@(.*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher regexMatcher = regex.matcher(message);
            if (regexMatcher.find()) {
                idString = regexMatcher.group(1);
            } else {
                Pattern regex1 = Pattern.compile("custom_message_(.*)@(.*)@(.*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                Matcher regexMatcher1 = regex1.matcher(message);
                if (regexMatcher1.find()) {
                    idString = regexMatcher1.group(1);
                }
            }
        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }

        int id = 100;
        try {
            id = Integer.parseInt(idString);
        }catch (NumberFormatException nfe){}
        return id;
    }

    /**
     * The tap target is the fourth field, and only the four-field pattern is tried, so a
     * three-field payload keeps gamelist. gamelist opens the launch activity, update opens the
     * store listing with the web fallback, and any other text is parsed as a URI for ACTION_VIEW,
     * so an https address opens in a browser.
     */
    private Intent extractCustomMessageIntentFromNotification(String message, Context context) {
        String intentString = "gamelist";
        PackageManager pm = context.getPackageManager();
        Intent intentToStartWhenClickOnNotification = pm.getLaunchIntentForPackage(context.getPackageName());
        intentToStartWhenClickOnNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {

            Pattern regex = Pattern.compile("custom_message_(.*)@(.*)@(.*)@(.*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
            Matcher regexMatcher = regex.matcher(message);
            if (regexMatcher.find()) {
                intentString = regexMatcher.group(4);
            }
        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }

        Intent messageIntent;

        if(intentString.equals("gamelist")){
            messageIntent = intentToStartWhenClickOnNotification;
        }
        else if(intentString.equals("update")){
            messageIntent = new Intent(Intent.ACTION_VIEW);
            final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
            try {
                messageIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                if (messageIntent.resolveActivity(context.getPackageManager()) == null) throw new ActivityNotFoundException();
            }
            catch(ActivityNotFoundException anfe) {
                messageIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
            }
        }
        else{
            messageIntent = new Intent(Intent.ACTION_VIEW);
            messageIntent.setData(Uri.parse(intentString));
        }
        return messageIntent;
    }

    /**
     * Chat payloads take the form %@:<text>@<sender>; the greedy first group splits at the last
     * '@', so %@:hi+there@sam gives "sam: hi there". Plus signs are replaced only in the text, not
     * in the sender, and a payload that doesn't match gives ": ".
     */
    private String extractChatMessageFromNotification(String message) {
        String splitMsg = "";
        String splitUsername = "";
        try {

            Pattern regex = Pattern.compile("%@:(.*)@(.*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
            Matcher regexMatcher = regex.matcher(message);
            if (regexMatcher.find()) {
                splitMsg = regexMatcher.group(1);
                splitUsername = regexMatcher.group(2);
            }
        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }


        //finally replace any plus with spaces
        splitMsg = splitMsg.replace("+", " ");
        String messageToShow = splitUsername + ": " + splitMsg;

        Log.d(tag, "splitMsg: " + splitMsg + " and messageToShow: " + messageToShow);
        return messageToShow;
    }

    /**
     * Returns everything after the first '@' in the payload, because find() starts at the leftmost
     * '@' and (.*) runs to the end of the line, so game_invite_format@sam+b gives "sam b". With no
     * '@' it returns an empty string, which then fills the resource format.
     */
    private String getParameter(String message) {
        String resultString = "";
        try {
            Pattern regex = Pattern.compile("@(.*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
            Matcher regexMatcher = regex.matcher(message);
            if (regexMatcher.find()) {
                resultString = regexMatcher.group(1);
            }
        } catch (PatternSyntaxException ex) {
        }

        //finally replace any plus with spaces
        resultString = resultString.replace("+", " ");
        return resultString;
    }

    private void showNotification(Context context, int id, String title, String message, Intent intent) {
        if(isPushEnabled(context.getApplicationContext())) {
            Log.d(tag, "I will show a notification !");

            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code, so
            // an older notification sharing this id cannot fire a stale intent.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            PackageManager pm = context.getPackageManager();

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.icon_for_notification);

            try {
                // The large icon is decoded from the app's own icon through its package resources;
                // if the package lookup fails, the bundled ic_launcher drawable is used instead.
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Resources resources = pm.getResourcesForApplication(applicationInfo);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, applicationInfo.icon));

            } catch (PackageManager.NameNotFoundException e) {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                       R.drawable.ic_launcher));
            }

            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);

            // Auto-cancel removes the notification once it is tapped.
            mBuilder.setAutoCancel(true);
      
            // Opaque yellow LED, on for 2000 ms and off for 5000 ms, on devices that have one.
            mBuilder.setLights(Color.argb(255, 255, 255, 0) , 2000, 5000);

            mBuilder.setContentIntent(resultPendingIntent);

            if(isPushSoundEnabled(context.getApplicationContext())){
                // The sound is the app's raw resource, addressed by resource id through an
                // android.resource URI.
                mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.correct));
            }
            if(isPushVibrateEnabled(context.getApplicationContext())){
                // DEFAULT_VIBRATE includes neither DEFAULT_SOUND nor DEFAULT_LIGHTS, so the custom
                // sound and light set above are kept; setDefaults(0) applies no defaults, so there
                // is no vibration.
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            else{
        		mBuilder.setDefaults(0);
            }

            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            // Builds the notification and issues it.
            mNotifyMgr.notify(id, mBuilder.build());
        }
    }

    /**
     * Cancels only the notifications posted under ids 1 and 2; those posted under any other id
     * stay visible.
     */
    public static void clearNotifications(Context context){
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm != null){
            nm.cancel(1);
            nm.cancel(2);
        }
    }
    
    
    /**
     * These one-argument overloads read UnityPlayer.currentActivity, so they need a live Unity
     * activity; each one delegates to its Context version below.
     */
    public static void setPushEnabled(boolean pushEnabled){
    	setPushEnabled(UnityPlayer.currentActivity.getApplicationContext(), pushEnabled);
    }
    public static void setPushSoundEnabled(boolean pushEnabled){
    	setPushSoundEnabled(UnityPlayer.currentActivity.getApplicationContext(), pushEnabled);
    }
    public static void setPushVibrateEnabled(boolean pushEnabled){
    	setPushVibrateEnabled(UnityPlayer.currentActivity.getApplicationContext(), pushEnabled);
    }

    public static boolean isPushEnabled(){
        return isPushEnabled(UnityPlayer.currentActivity.getApplicationContext());
    }
    public static boolean isPushVibrateEnabled(){
    	return isPushVibrateEnabled(UnityPlayer.currentActivity.getApplicationContext());
    }
    public static boolean isPushSoundEnabled(){
    	return isPushSoundEnabled(UnityPlayer.currentActivity.getApplicationContext());
    }
    
    
    public static void setPushEnabled(Context c, boolean pushEnabled){
    	// commit() writes to storage synchronously on the calling thread before returning.
    	PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(PUSHENABLED, pushEnabled).commit();
    }
    
    public static boolean isPushEnabled(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PUSHENABLED, true);
    }
    
    public static void setPushVibrateEnabled(Context c, boolean pushVibrateEnabled){
    	PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(PUSHVIBRATEENABLED, pushVibrateEnabled).commit();
    }
    
    public static boolean isPushVibrateEnabled(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PUSHVIBRATEENABLED, true);
    }

    public static void setPushSoundEnabled(Context c, boolean pushSoundEnabled){
    	PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(PUSHSOUNDENABLED, pushSoundEnabled).commit();
    }
    
    public static boolean isPushSoundEnabled(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PUSHSOUNDENABLED, true);
    }
    
}
