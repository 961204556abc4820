package se.galvolin.rumble;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the hosts' part: starts the app's launcher activity as Android does, installs other apps,
 * and reads the messages that the UnityPlayer stand-in was sent.
 */
public final class UnityHost {
    /**
     * Starts whichever activity the manifest marks as the launcher, taken through create, start
     * and resume.
     */
    public static Activity startLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the app declares no launcher, and the next line then fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Throws if the named launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /**
     * Only the package name is set, which is enough for lookups of installed packages.
     */
    public static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs another app whose activity accepts a plain-text share. */
    public static void installShareActivity(ComponentName activity) throws IntentFilter.MalformedMimeTypeException {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        installActivity(activity, filter);
    }

    /** Installs another app whose activity answers the given filter. */
    public static void installActivity(ComponentName activity, IntentFilter filter) {
        installPackage(activity.getPackageName());
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity must be known before the filter is attached to it on the next line.
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /** The manifest meta-data "installer" that marks the store the app was installed from. */
    public static void setInstaller(String installer) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("installer", installer);
        // Replaces the whole meta-data bundle, so any earlier meta-data keys are lost.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    public static List<String> messages() {
        // Everything logged under "UnityPlayer" during the current test, in the order it was sent.
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
