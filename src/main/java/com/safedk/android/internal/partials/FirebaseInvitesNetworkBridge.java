/*
 * Wraps WebView.loadData for the app-invite package: it logs the call and its data, passes the
 * data and WebView to CreativeInfoManager.a and SafeDKWebAppInterface.a, then loads the data
 * unchanged.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.utils.Logger;

public class FirebaseInvitesNetworkBridge {
    public static void webviewLoadData(WebView target, String data, String mime, String encoding) {
        Logger.d("FirebaseInvitesNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FirebaseInvitesNetworkBridge;->webviewLoadData(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        // A null target throws NullPointerException here, so neither handler nor the load runs.
        Logger.d("SafeDKNetwork", "webviewLoadData invoked, WebView address : " +target.toString()+", data="+data);
        CreativeInfoManager.a("com.google.android.gms.appinvite",data,target, "com.google.android.gms.appinvite");
        SafeDKWebAppInterface.a("com.google.android.gms.appinvite", target, data);
        // Runs last, so both handlers get the data before the WebView loads it; mime and encoding
        // are used only here.
        target.loadData(data, mime, encoding);
    }
}
