/*
 * Static helpers that a Unity host calls to read app and device details and to launch activities.
 * They read UnityPlayer.currentActivity, and every activity launch goes through
 * safedk_Activity_startActivity, which logs the call first. A shared view-tag string is the only
 * state, held in a static field. Failures in the lookups are logged or printed and turned into
 * fallback values instead of being thrown.
 */
package se.galvolin.rumble.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class GeneralUtils {

	/**
	 * Starts empty. The setter stores any value, null included, and only one tag is kept at a
	 * time.
	 */
	private static String currentVisibleViewTag             = "";
	
	public static String getCurrentVisibleViewTag()
	{
		return currentVisibleViewTag;
	}
	
	public static void setCurrentVisibleViewTag(String currentVisibleViewTag)
	{
		GeneralUtils.currentVisibleViewTag = currentVisibleViewTag;
	}

    public static boolean isInstalledFromSamsung() {
        return isInstalledFrom("samsung");
    }
	
	public static boolean isInstalledFromAmazon() {
	    return isInstalledFrom("amazon");
	}

	/**
	 * Reads the "installer" key from this app's own manifest meta-data, not the system installer
	 * record, and compares it case-insensitively. If the meta-data is absent, the broad catch logs
	 * the failure and the result is false.
	 */
	private static boolean isInstalledFrom(String store) {
	    String installer = null;
	    try {
	        installer = UnityPlayer.currentActivity.getPackageManager()
	                .getApplicationInfo(UnityPlayer.currentActivity.getPackageName(),
	                        PackageManager.GET_META_DATA).metaData.getString("installer");
	    } catch (Exception e) {
	        Log.e("Unity", "Failed to load meta-data, Error: " + e.getMessage());
	    }
	    return installer != null && installer.equalsIgnoreCase(store);
	}
	
	public static String getAndroidId() {
		return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getVersion() {
		PackageInfo pinfo;
		try {
			pinfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure, including a missing activity, gives the string "-1" instead of a
			// version name.
			return "-1";
		}
		return pinfo.versionName;
	}

	/**
	 * The plain-text ACTION_SEND intent is never started; it only asks which activities handle
	 * sharing. The first match whose package name equals name exactly is returned, or null if none
	 * matches.
	 */
	public static ResolveInfo resolveApp(String name, PackageManager pm) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "text");

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        for (ResolveInfo r : resInfo) {
            if (name.equals(r.activityInfo.applicationInfo.packageName)) {
                return r;
            }
        }
        return null;
    }
	
	/**
	 * Writes the image to the public Pictures directory with index in the file name, so calling
	 * again with the same index, say 3, overwrites the earlier "…3.png" file.
	 */
	public static void SaveWallpaper(byte [] bytes, int index) {
		Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		
		File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String absolutePath = directory.getAbsolutePath();
		
		File image = new File(absolutePath, "ruzzle_wallpaper" + index + ".png");
		
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(image);
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The viewer is started whenever the stream was opened, even if compress threw
				// after that.
				if(fout != null) {
					fout.close();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://"+image.getAbsolutePath()), "image/*");
					safedk_Activity_startActivity(UnityPlayer.currentActivity, intent);
				}
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}
	}

    public static void PressHome() {
        // The system keeps the home key from apps, so the home screen is started instead.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Activity_startActivity(UnityPlayer.currentActivity, home);
    }

    // Logs the call and starts the activity, skipping a null intent
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
