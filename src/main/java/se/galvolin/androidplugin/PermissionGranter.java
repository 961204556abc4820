/*
 * Bridges Unity calls to Android runtime permissions, taking the permission names as a JSON array
 * string. grantPermissions attaches a PermissionRequestFragment to the current Unity activity.
 * That fragment reports results back through UnitySendMessage to the game object and method named
 * by the two static fields. hasPermissions checks the same kind of array synchronously, and the
 * fragment calls it too, to decide whether a system prompt is needed.
 */
package se.galvolin.androidplugin;

import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;

public class PermissionGranter
{
    /**
     * PermissionRequestFragment reads this as the target of its result message, and being
     * non-final it can be reassigned before a request.
     */
    public static String UNITY_CALLBACK_GAMEOBJECT_NAME = "AndroidPluginMAG";
    public static String UNITY_CALLBACK_NAME = "OnPermissionResponse";

    public static void grantPermissions(String permissionIdArrayJSON)
    {
        try
        {
            JSONArray jsonArray = new JSONArray(permissionIdArrayJSON);
            String[] permissionIds = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++)
            {
                // toString turns non-string entries, such as numbers, into their text form instead
                // of failing.
                permissionIds[i] = jsonArray.get(i).toString();
            }

            // create a ui fragment to invoke permission request
            PermissionRequestFragment mReq = PermissionRequestFragment
                    .newInstance(permissionIds);

            // The fragment attaches to whatever activity Unity currently holds here.
            FragmentTransaction dftrans = UnityPlayer.currentActivity
                    .getFragmentManager().beginTransaction();

            // Container id 0 adds the fragment with no view, and its work happens in onCreate,
            // which the commit schedules rather than runs at once.
            dftrans.add(0, mReq);
            dftrans.show(mReq);
            dftrans.commit();

        } catch (JSONException e)
        {
            Log.e("Unity", "Could not Parse permissionId array JSON: " + permissionIdArrayJSON);
        }
    }

    /**
     * Returns true only when every listed permission is granted, so an empty array gives true;
     * below Android M it returns true without parsing, since permissions there are granted at
     * install.
     */
    public static boolean hasPermissions(String permissionIdArrayJSON)
    {
        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                JSONArray jsonArray = new JSONArray(permissionIdArrayJSON);
                String[] permissionIdArray = new String[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    permissionIdArray[i] = jsonArray.get(i).toString();
                }

                for (String permissionId : permissionIdArray)
                {
                    // The &= keeps the result false once any permission is denied, so one granted
                    // and one denied yields false.
                    hasPermission &= ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissionId) == PackageManager.PERMISSION_GRANTED;
                }
            } catch (JSONException e)
            {
                Log.e("Unity", "Could not Parse permissionId array JSON: " + permissionIdArrayJSON);
                // Malformed JSON counts as not granted.
                hasPermission = false;
            }
        }

        return hasPermission;
    }
}
