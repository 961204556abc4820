/*
 * Wraps WebView.loadUrl calls for the "com.tapr" package so that each load is logged and passed to
 * SafeDK tracking before the real load runs. Both overloads take the same steps in the same order:
 * two debug logs, a request log through NetworkBridge, a CreativeInfoManager call gated by a
 * configuration flag, a SafeDKWebAppInterface call, and then the platform load.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.AdNetworkConfiguration;
import com.safedk.android.analytics.brandsafety.creatives.AdNetworkDiscovery;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.utils.Logger;

import java.util.Map;

public class TapResearchNetworkBridge {
    public static void webviewLoadUrl(WebView webView, String str) {
        Logger.d("TapResearchNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/TapResearchNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // webView.toString() runs here, so a null webView throws before any tracking or loading
        // happens.
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + str + ", WebView address : " + webView.toString());

        NetworkBridge.logWebviewLoadURLRequest("com.tapr", webView, str);
        AdNetworkDiscovery adNetworkDiscovery = CreativeInfoManager.f("com.tapr");
        // The null check comes first, so a missing discovery entry skips the flag lookup. The call
        // below runs only when USE_WEBVIEW_LOADURL_AS_RESOURCE_LOADED_INDICATION is set.
        if (adNetworkDiscovery != null && adNetworkDiscovery.d().b(AdNetworkConfiguration.USE_WEBVIEW_LOADURL_AS_RESOURCE_LOADED_INDICATION)) {
            CreativeInfoManager.a(str, "com.tapr", webView, "com.tapr");
        }
        SafeDKWebAppInterface.a("com.tapr", webView, str);
        webView.loadUrl(str);
    }

    /**
     * This overload takes the same steps as the two-argument version. Only its final call differs,
     * passing the extra headers to loadUrl.
     */
    public static void webviewLoadUrl(WebView webView, String str, Map<String, String> additionalHttpHeaders) {
        Logger.d("TapResearchNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/TapResearchNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;Ljava/util/Map;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + str + ", WebView address : " + webView.toString());

        NetworkBridge.logWebviewLoadURLRequest("com.tapr", webView, str);
        AdNetworkDiscovery adNetworkDiscovery = CreativeInfoManager.f("com.tapr");
        if (adNetworkDiscovery != null && adNetworkDiscovery.d().b(AdNetworkConfiguration.USE_WEBVIEW_LOADURL_AS_RESOURCE_LOADED_INDICATION)) {
            CreativeInfoManager.a(str, "com.tapr", webView, "com.tapr");
        }
        SafeDKWebAppInterface.a("com.tapr", webView, str);
        webView.loadUrl(str, additionalHttpHeaders);
    }
}
