/*
 * Headless fragment that runs one runtime permission request for Unity and then removes itself.
 * newInstance stores the permission names in the arguments. onCreate reads them, asks
 * PermissionGranter whether all are already granted, and either starts a system request or at once
 * reports every permission as granted. Either way Unity receives a JSON object that maps each
 * permission name to a boolean, sent through UnitySendMessage.
 */
package se.galvolin.androidplugin;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionRequestFragment extends Fragment
{

    /**
     * Filled in onCreate, and empty when the fragment has no arguments.
     */
    private String[] m_requestedPermissions;
    /**
     * Set only when onCreate starts a request, and onRequestPermissionsResult forwards results
     * only for a matching code.
     */
    private int m_requestCode;

    /**
     * Arguments are kept by the framework across fragment recreation, unlike plain fields.
     */
    static PermissionRequestFragment newInstance(String[] permissionIds)
    {
        Log.e("Unity", "newInstance");
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissionIds", permissionIds);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e("Unity", "onCreate");
        if (getArguments() != null)
        {
            m_requestedPermissions = getArguments().getStringArray("permissionIds");
        } else
        {
            m_requestedPermissions = new String[]{};
        }
        for (String p : m_requestedPermissions)
        {
            Log.e("Unity", "permission requested: " + p);
        }

        boolean requestedPermission = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Round-trips the names through JSON so the same check Unity uses applies here; when
            // all are granted, no prompt is shown.
            if (!PermissionGranter.hasPermissions(getPermissionArrayJSON()))
            {

                Random r = new Random();
                // Random code ties the callback to this request; it must not be negative, or no
                // result is delivered.
                m_requestCode = r.nextInt(Integer.MAX_VALUE);
                // The answer arrives later in onRequestPermissionsResult, which also removes the
                // fragment.
                requestPermissions(m_requestedPermissions, m_requestCode);

                requestedPermission = true;
            }
        }

        Log.e("Unity", "requestedPermission: " + requestedPermission);
        // Covers pre-M devices and the already-granted case, reporting every permission as granted
        // without a prompt; two ids give a JSON object with both set to true.
        if (!requestedPermission)
        {
            int[] grantResults = new int[m_requestedPermissions.length];
            for (int i = 0; i < grantResults.length; i++)
            {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }

            String permissionResultsJSON = getPermissionResultObjectJSON(m_requestedPermissions, grantResults);
            UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME, PermissionGranter.UNITY_CALLBACK_NAME, permissionResultsJSON);

            // The fragment must remove itself here because no result callback will follow to do
            // it.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.e("Unity", "onRequestPermissionsResult");

        // Results with a different code are not sent to Unity, but the fragment is still removed
        // below.
        if (requestCode == m_requestCode)
        {
            String permissionResultsJSON = getPermissionResultObjectJSON(permissions, grantResults);
            UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME, PermissionGranter.UNITY_CALLBACK_NAME, permissionResultsJSON);
        }

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

    /**
     * Builds an array string such as ["a","b"] in the format hasPermissions parses.
     */
    private String getPermissionArrayJSON()
    {
        JSONArray jsonArray = new JSONArray();

        for (String permissionId : m_requestedPermissions)
        {
            jsonArray.put(permissionId);
        }

        return jsonArray.toString();
    }

    /**
     * Pairs names with results by index, so grantResults must be at least as long as
     * permissionIds, and a repeated name keeps its last result.
     */
    private String getPermissionResultObjectJSON(String[] permissionIds, int[] grantResults)
    {
        // Stays empty if building the object throws, and Unity then receives an empty string.
        String result = "";
        JSONObject jsonObject = new JSONObject();


        try
        {
            for (int i = 0; i < permissionIds.length; i++)
            {
                jsonObject.put(permissionIds[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            result = jsonObject.toString();
        } catch (JSONException e)
        {
            Log.e("Unity", e.toString());
        }

        return result;
    }
}
