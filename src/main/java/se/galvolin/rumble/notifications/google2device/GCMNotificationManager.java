/*
 * Registers the device with Google Cloud Messaging for a Unity-hosted app and hands the
 * registration id back to Unity. GCMNotificationManager() must run first: it captures the
 * application context from the current Unity activity and sets gcmSupported, which register() and
 * unregister() both check before using the shared static gcm client. register() starts
 * registerInBackground(), whose task fetches the id, stores it in the static regid and forwards it
 * through registerPushId(). unregister() runs the GCM unregister call on a background task.
 */
package se.galvolin.rumble.notifications.google2device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import se.galvolin.rumble.util.GeneralUtils;

public class GCMNotificationManager {
    private static String tag = "GCMRegistrationHelper";
    private static GoogleCloudMessaging gcm;
    private static Context mContext;
    /**
     * Stays false until GCMNotificationManager() runs, so register() and unregister() do nothing
     * before that call.
     */
    private static boolean gcmSupported;
    public static boolean registerFailed = false;

    private class NotificationStatics{
        public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
        public static final String INTENT_EXTRA_TEXT = "intentExtraText";
        public static final String INTENT_EXTRA_TITLE = "intentExtraTitle";
    }

	/**
	 * A static method, not a constructor, despite the class name; it reads
	 * UnityPlayer.currentActivity, so a Unity activity must exist. When either GeneralUtils
	 * install check returns true, messaging is marked unsupported without calling
	 * checkPlayServices.
	 */
	public static void GCMNotificationManager()
	{
		mContext = UnityPlayer.currentActivity.getApplicationContext();
        if(GeneralUtils.isInstalledFromSamsung() || GeneralUtils.isInstalledFromAmazon()){
            gcmSupported = false;
        }
        else if(checkPlayServices()){
            gcm = GoogleCloudMessaging.getInstance(mContext);
            gcmSupported = true;
        }
        else{
            gcmSupported = false;
        }

        Log.d(tag, "gcmSupported: " + gcmSupported);
	}

    private static boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        boolean rtn;
        // An outdated Play services version still counts as available, so registration goes ahead
        // instead of being disabled.
        if (resultCode == ConnectionResult.SUCCESS || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            Log.d(tag, "GOOGLE PLAY SERVICES IS AVAILABLE :)");
            rtn = true;
        } else {
            Log.d(tag, "GOOGLE PLAY SERVICES IS NOT AVAILABLE !!!!!");
            rtn = false;
        }

        return rtn;
    }

	public static void register() {
        if(gcmSupported){
            // no registration is stored, so this always registers in the background
            regid = "";

            final int registeredVersion = 0;
            // getAppVersion throws a RuntimeException if the package lookup fails, and that
            // exception leaves register() too.
            final int currentVersion = getAppVersion(mContext);
            if (registeredVersion != currentVersion) {
                Log.d(tag, "App version changed.");
            } else {
                Log.d(tag, "App version was the same");
            }

            if (regid.isEmpty() || regid.equalsIgnoreCase("") || registeredVersion != currentVersion) {
                Log.d(tag, "Registering GCM in the background... (" + regid + ")");
                registerInBackground();
            } else {
                Log.d(tag, "Registering GCM with pushId... (" + regid + ")");
                registerPushId();
            }
            Log.d(tag, "I reached the end of register");
        }
	}
	
	public static void unregister()
	{
		// without messaging support no client was made and nothing was registered
		if(!gcmSupported){
			return;
		}
		// gcm.unregister() is a blocking network call, so it runs in doInBackground; an
		// IOException is only logged and the caller gets no failure signal.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				
				try{ 
					gcm.unregister();
				}catch(IOException e) {
					Log.w(tag, "Failed to unregister gcm: " + e.getMessage());
				}
				return null;
			}
		};
		task.execute(null, null, null);
		
	}

    private static String regid = "";

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static void registerInBackground() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    // gcm.register blocks until the id arrives, hence the background task; on
                    // IOException regid stays empty and Unity is sent nothing.
                    regid = gcm.register(NotificationStatics.SENDER_ID);
                    registerPushId();
                    int appVersion = getAppVersion(mContext);
                    Log.d(tag, "Saving regId on app version " + appVersion);

                    msg = "Device registered, registration ID=" + regid;

                } catch (IOException ex) {
                    Log.w(tag, "Failed to register to gcm: " + ex.getMessage());
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d(tag, "I registered a device with the following message: " + msg);
            }
        };
        task.execute(null, null, null);
    }

    private static void registerPushId()
    {
        // Passes the id as the string argument of RegisterPushId on the Unity object named
        // NotificationManager.
        UnityPlayer.UnitySendMessage("NotificationManager", "RegisterPushId", regid);
    }

    public static boolean IsViewVisible(final String viewTag)
    {
        // viewTag must be non-null because equals is called on it.
        return viewTag.equals(GeneralUtils.getCurrentVisibleViewTag());
    }
}
