/*
 * Resolves absolute directory paths on the device for a Unity host, and reports whether shared
 * storage is mounted. The app-private lookups read the current Unity activity, so they need
 * UnityPlayer.currentActivity to be set; the public and state lookups use Environment. The methods
 * are static and hold no state. Both external lookups turn a missing directory into a logged error
 * and a null return, so callers must check for null.
 */
package se.galvolin.androidplugin;

import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class StoragePathResolver {
    public static String getInternalStorageDirectory() {
        return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
    }
    
    public static String getInternalCacheDirectory() {
        return UnityPlayer.currentActivity.getCacheDir().getAbsolutePath();
    }
    
    public static String getExternalStorageAppDirectory(final String directoryName) {
        try {
            // getExternalFilesDir returns null when shared storage is unavailable, and the call on
            // that null lands in the catch below.
            return UnityPlayer.currentActivity.getExternalFilesDir(directoryName).getAbsolutePath();
        } catch (NullPointerException e) {
            Log.e("Unity", "Could not retrieve External Storage Directory for " + directoryName + ". Have you granted the READ_EXTERNAL_STORAGE / WRITE_EXTERNAL_STORAGE permissions?");
            Log.e("Unity", e.toString());
            return null;
        }
    }
    
    public static String getExternalStoragePublicDirectory(final String directoryName) {
        try {
            return Environment.getExternalStoragePublicDirectory(directoryName).getAbsolutePath();
        } catch (NullPointerException e) {
            Log.e("Unity", "Could not retrieve External Storage Directory for " + directoryName + ". Have you granted the READ_EXTERNAL_STORAGE / WRITE_EXTERNAL_STORAGE permissions?");
            Log.e("Unity", e.toString());
            return null;
        }
    }
    
    /**
     * Only MEDIA_MOUNTED counts as writable, so a read-only mount gives false here but true from
     * isExternalStorageReadable.
     */
    public static boolean isExternalStorageWritable() {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    
    public static boolean isExternalStorageReadable() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
