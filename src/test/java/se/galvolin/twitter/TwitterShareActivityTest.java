/*
 * Tests TwitterShareActivity from the call Unity makes through to the result sent back. share is a
 * static call that starts the share activity from the launcher, and the helper builds that
 * activity from the started intent. The activity then starts a send intent for result at an
 * installed client, adding the URL only when text and URL fit together and no image is attached.
 * The result comes back as a True or False message to the named object and method, and without a
 * client nothing starts.
 */
package se.galvolin.twitter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import se.galvolin.rumble.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareActivityTest {
    /**
     * Component of the client app; installing it as a plain-text share handler is what makes
     * isTwitterAvailable true.
     */
    private static final ComponentName CLIENT = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
    private static final String URL = "http://example.com/a";
    private Activity launcher;

    @Before
    public void setUp() throws Exception {
        launcher = UnityHost.startLauncher();
    }

    /** share() as Unity calls it, then the share activity that it starts, as Android does. */
    private TwitterShareActivity share(String text, String imagePath) {
        // The URL is fixed, and the object and method names are what the result message is built
        // from.
        TwitterShareActivity.share(text, imagePath, URL, "ShareObject", "OnShared");
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(TwitterShareActivity.class, started).setup().get();
    }

    private static String tweetText(Activity shareActivity) {
        // Peeks rather than takes, so the request stays available for later checks.
        return shadowOf(shareActivity).peekNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsTheTweetToTheClientAndReportsTheResult() throws Exception {
        UnityHost.installShareActivity(CLIENT);
        assertTrue(TwitterShareActivity.isTwitterAvailable());

        TwitterShareActivity shareActivity = share("Beat my score", "");
        ShadowActivity.IntentForResult tweet = shadowOf(shareActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, tweet.intent.getAction());
        assertEquals(CLIENT, tweet.intent.getComponent());
        // Text and URL are joined with a single space.
        assertEquals("Beat my score " + URL, tweet.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(tweet.intent.hasExtra(Intent.EXTRA_STREAM));

        // RESULT_OK becomes True, and the share activity finishes itself.
        shadowOf(shareActivity).receiveResult(tweet.intent, Activity.RESULT_OK, null);
        assertEquals("ShareObject.OnShared(True)", UnityHost.messages().get(0));
        assertTrue(shareActivity.isFinishing());
    }

    @Test
    public void theUrlIsAddedOnlyWhenItFitsAndACancelReportsFalse() throws Exception {
        // This second client package also counts as available.
        UnityHost.installShareActivity(new ComponentName("com.amazon.unifiedsharetwitter", "com.amazon.Share"));
        String text = "x".repeat(110);

        // 110 characters, a space and the 20-character URL make 131, which is short enough for the
        // URL to be added.
        assertEquals(text + " " + URL, tweetText(share(text, "")));

        TwitterShareActivity withImage = share(text, "file:///sdcard/score.png");
        ShadowActivity.IntentForResult tweet = shadowOf(withImage).getNextStartedActivityForResult();
        // With an image attached, the URL is left out even though it would fit, and the image goes
        // in as a stream Uri.
        assertEquals(text, tweet.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///sdcard/score.png"), tweet.intent.getParcelableExtra(Intent.EXTRA_STREAM));

        String longer = "x".repeat(120);
        // 120 characters plus the space and the URL would make 141, which is too long, so the text
        // goes alone.
        assertEquals(longer, tweetText(share(longer, "")));

        // Cancelling the image share reports False; it is the first message because no earlier
        // share in this test received a result.
        shadowOf(withImage).receiveResult(tweet.intent, Activity.RESULT_CANCELED, null);
        assertEquals("ShareObject.OnShared(False)", UnityHost.messages().get(0));
    }

    @Test
    public void withoutAClientNothingStarts() {
        assertFalse(TwitterShareActivity.isTwitterAvailable());
        // With an empty URL and no installed client, share must start nothing from the launcher.
        TwitterShareActivity.share("Hi", "", "", "ShareObject", "OnShared");
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
