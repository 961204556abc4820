package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player class (the engine is not rebuilt here): it holds the
 * current activity and logs each message sent to a game object, under the tag "UnityPlayer".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; real Unity delivers the message.
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
