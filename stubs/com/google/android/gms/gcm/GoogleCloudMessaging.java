package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Google Cloud Messaging client (its server is not rebuilt): register hands out
 * a new registration id; unregister has no server to tell.
 */
public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        // Random id with no server call, unlike GCM.
        return UUID.randomUUID().toString();
    }

    public void unregister() throws IOException {
    }
}
