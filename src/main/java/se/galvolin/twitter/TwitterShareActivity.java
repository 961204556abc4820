/*
 * Shares text, an optional image and an optional link through an installed Twitter client for
 * Unity code, then reports the outcome to a Unity game object. The static share method checks that
 * a client resolves, packs its arguments into extras and starts this activity. onCreate passes
 * those extras to shareOnTwitter, which builds an ACTION_SEND intent aimed at the resolved client
 * and starts it for a result. onActivityResult sends "True" or "False" to the stored game object
 * and callback method, then finishes.
 */
package se.galvolin.twitter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class TwitterShareActivity extends Activity
{

	/**
	 * These are limits on text plus space plus link; the image limit leaves 23 fewer characters.
	 */
	private static final int MAX_TWEET_LENGTH = 140;
	private static final int MAX_TWEET_LENGTH_WITH_IMAGE = 117;
	private static final String TEXT_KEY = "Text";
	private static final String IMAGE_PATH_KEY = "ImagePath";
	private static final String URL_KEY = "Url";
	private static final String CALLBACK_KEY = "Callback";
	private static final String GAMEOBJECT_KEY = "GameObject";
	private static final String GOOGLE_TWITTER_PACKAGE = "com.twitter.android";
    private static final String AMAZON_TWITTER_PACKAGE = "com.amazon.unifiedsharetwitter";
    /**
     * The same code is matched in onActivityResult to recognise the share result.
     */
    public static final int TWITTER_REQUEST_CODE = 1337;

	/**
	 * Both are filled from the launching extras in shareOnTwitter and read in onActivityResult to
	 * address the reply.
	 */
	private String mCallbackMethod;
	private String mCallingGameObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Bundle bundle = getIntent().getExtras();
	    shareOnTwitter(bundle);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       super.onActivityResult(requestCode, resultCode, data);
       // Only the share request's result is reported, but the activity finishes for any result.
       if(requestCode == TWITTER_REQUEST_CODE) {
    	   if (resultCode != RESULT_OK) {
   	    	// Failure or cancel
   	    	UnityPlayer.UnitySendMessage(mCallingGameObject, mCallbackMethod, "False");
   	    } else {
   	    	// Success
   	    	UnityPlayer.UnitySendMessage(mCallingGameObject, mCallbackMethod, "True");
   	    }
       }

       finish();
    }

    public static void share(String text, String imagePath, String url, String callingGameObject, String callbackMethod)
    {
    	// When no client resolves, nothing is started and no callback is sent.
    	if (queryTwitterApp(UnityPlayer.currentActivity.getPackageManager()) != null) {
	    	Intent sharingIntent = new Intent(UnityPlayer.currentActivity, TwitterShareActivity.class);
	    	sharingIntent.putExtra(TEXT_KEY, text);
	    	// Null or empty image paths and links are left out of the extras, so shareOnTwitter's
	    	// containsKey checks treat them as absent.
	    	if (imagePath != null && !imagePath.equals("")) {
	  	    	sharingIntent.putExtra(IMAGE_PATH_KEY, imagePath);
	  	    }
	    	if (url != null && !url.equals("")) {
	  	    	sharingIntent.putExtra(URL_KEY, url);
	  	    }
	    	sharingIntent.putExtra(GAMEOBJECT_KEY, callingGameObject);
	    	sharingIntent.putExtra(CALLBACK_KEY, callbackMethod);
	    	safedk_Activity_startActivity(UnityPlayer.currentActivity, sharingIntent);
    	}
    }
    
    private void shareOnTwitter(Bundle bundle)
    {
    	String text = bundle.getString(TEXT_KEY);
    	if (bundle.containsKey(URL_KEY)) {
	    	String url = bundle.getString(URL_KEY);
	    	// The link is appended after one space only if it fits. For example, 100 characters of
	    	// text and a 20-character link give 121, which passes 140 but fails 117, so the link
	    	// is dropped when an image is attached.
	    	boolean canIncludeUrl = canIncludeUrl(text, url, bundle.containsKey(IMAGE_PATH_KEY));
	    	if (canIncludeUrl) {
	        	text += " " + url;
	        }
    	}
        
        final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        // A wildcard type lets the one intent carry both text and an image stream.
        tweetIntent.setType("*/*");
        tweetIntent.putExtra(Intent.EXTRA_TEXT, text);
        if (bundle.containsKey(IMAGE_PATH_KEY)) {
        	String imagePath = bundle.getString(IMAGE_PATH_KEY);
        
	        Uri imageUri = Uri.parse(imagePath);
	        tweetIntent.putExtra(Intent.EXTRA_STREAM,imageUri);
        }
        
        mCallbackMethod = bundle.getString(CALLBACK_KEY);
        mCallingGameObject = bundle.getString(GAMEOBJECT_KEY);
        
        // The client is resolved again in this activity, and the component pins the intent to that
        // exact activity rather than offering a chooser.
        ResolveInfo info = queryTwitterApp(this.getPackageManager());
    	final ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
        
        tweetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    tweetIntent.setComponent(componentName);
	    
        safedk_TwitterShareActivity_startActivityForResult(this, tweetIntent, TWITTER_REQUEST_CODE);
    }

    private boolean canIncludeUrl(String text, String url, boolean includeImage) {
    	if (includeImage) {
    		return text.length() + 1 + url.length() <= MAX_TWEET_LENGTH_WITH_IMAGE;
    	} else {
    		return text.length() + 1 + url.length() <= MAX_TWEET_LENGTH;
    	}
    }

    /**
     * Lists activities that accept a plain-text ACTION_SEND and returns the first whose package
     * name matches exactly, or null if none does.
     */
    private static ResolveInfo resolveApp(String requiredApp, PackageManager packageManager) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "text");

        List <ResolveInfo> resInfos = packageManager.queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()){
            for (ResolveInfo resInfo : resInfos){
            	if (requiredApp.equals(resInfo.activityInfo.applicationInfo.packageName)) {
            		return resInfo;
            	}
            }
        }

        return null;
    }

    public static boolean isTwitterAvailable() {

    	Log.d("Unity", "isTwitterInstalled");

        boolean installed = queryTwitterApp(UnityPlayer.currentActivity.getPackageManager()) != null;

        Log.d("Unity", "Twitter installed? " + installed);

        return installed;

    }

    /**
     * The first package is preferred, and the second is tried only when the first does not
     * resolve.
     */
    private static ResolveInfo queryTwitterApp(PackageManager packageManager) {
    	ResolveInfo info = resolveApp(GOOGLE_TWITTER_PACKAGE, packageManager);
    	if (info == null) {
    		info = resolveApp(AMAZON_TWITTER_PACKAGE, packageManager);
    	}
        
        return info;
    }

    // Logged startActivity wrapper; skips null intents
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        // The call is logged before the null check, so a skipped null intent is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // Logged startActivityForResult wrapper; skips null intents
    public static void safedk_TwitterShareActivity_startActivityForResult(TwitterShareActivity activity,
            Intent intent, int requestCode) {
        // The call is logged even when the intent is null and nothing starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Lse/galvolin/twitter/TwitterShareActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
