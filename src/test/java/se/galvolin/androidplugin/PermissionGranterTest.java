/*
 * Exercises PermissionGranter, which takes permission names as a JSON array, on a launcher
 * activity that UnityHost starts fresh before each test. When permissions are not yet held, it
 * must start the system permission dialog with a non-negative request code. The test then feeds
 * back a result and expects one OnPermissionResponse message per request, mapping each name to
 * whether it was granted. When the permissions are already held, or the JSON cannot be parsed, no
 * dialog must start and no fragment may stay attached to the activity.
 */
package se.galvolin.androidplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import se.galvolin.rumble.UnityHost;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionGranterTest {
    /**
     * JSON array of both permission names, in the order the request extra is expected to list
     * them.
     */
    private static final String BOTH = "[\"" + CAMERA + "\",\"" + RECORD_AUDIO + "\"]";
    private Activity activity;
    private ShadowActivity shadowActivity;

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.startLauncher();
        shadowActivity = shadowOf(activity);
    }

    /**
     * Idling the main looper after the call runs any work posted there, so the started request and
     * any immediate answer are visible to the assertions that follow.
     */
    private void grant(String json) {
        PermissionGranter.grantPermissions(json);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void missingPermissionsAreAskedForAndUnityGetsTheAnswer() {
        // a negative request code gets no answer, so every request must draw a usable one
        for (int i = 0; i < 20; i++) {
            grant(BOTH);
            ShadowActivity.IntentForResult request = shadowActivity.getNextStartedActivityForResult();
            assertTrue(request.requestCode >= 0);
            assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO},
                    request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
            // The answer grants the first name and denies the second, so the expected message maps
            // CAMERA to true and RECORD_AUDIO to false.
            Intent answer = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{CAMERA, RECORD_AUDIO})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                            new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
            // Delivers the result for the recorded request intent; the looper is idled afterwards
            // so the response message is logged before the next round.
            shadowActivity.receiveResult(request.intent, Activity.RESULT_OK, answer);
            shadowOf(getMainLooper()).idle();
        }
        // Twenty rounds, each answered once, give exactly twenty messages; the last one, at index
        // 19, carries the mixed grant from the answer above.
        assertEquals(20, UnityHost.messages().size());
        assertEquals("AndroidPluginMAG.OnPermissionResponse({\"" + CAMERA + "\":true,\"" + RECORD_AUDIO + "\":false})",
                UnityHost.messages().get(19));
    }

    @Test
    public void grantedPermissionsAreAnsweredAtOnce() {
        // With CAMERA already granted to the application, no dialog is needed and the response
        // must already be logged, with true, once the call and the looper idle are done.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        grant("[\"" + CAMERA + "\"]");
        assertNull(shadowActivity.getNextStartedActivityForResult());
        assertEquals("AndroidPluginMAG.OnPermissionResponse({\"" + CAMERA + "\":true})", UnityHost.messages().get(0));
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void hasPermissionsFoldsAllGivenPermissions() {
        // hasPermissions is true only when every listed permission is held: CAMERA alone passes,
        // while BOTH fails because RECORD_AUDIO is not granted.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionGranter.hasPermissions("[\"" + CAMERA + "\"]"));
        assertFalse(PermissionGranter.hasPermissions(BOTH));
    }

    @Test
    public void badJsonIsLoggedAndAsksNothing() {
        assertFalse(PermissionGranter.hasPermissions("not json"));
        grant("not json");
        assertNull(shadowActivity.getNextStartedActivityForResult());
        assertTrue(UnityHost.messages().isEmpty());
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
        // Both hasPermissions and grant parsed the same bad input above; the entry checked is the
        // one at index 1 under the Unity log tag.
        assertEquals("Could not Parse permissionId array JSON: not json", ShadowLog.getLogsForTag("Unity").get(1).msg);
    }
}
