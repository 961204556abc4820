/*
 * Exposes methods that page JavaScript can call through the WebView and forwards each call to
 * messageHandler. Calls without arguments go through sendEvent, named after the method. Calls with
 * a payload go through messageSender.sendMessage, using the method name as the message name and
 * passing the argument on unparsed. The bridge keeps no state of its own. The WebView calls these
 * methods on its own background thread, not the main thread.
 */
package com.draratix.android.sdk.jsinterface

import android.webkit.JavascriptInterface
import com.draratix.android.sdk.webview.JsMessageHandler
import com.draratix.android.sdk.webview.sendEvent

class WebViewJsBridge(val messageHandler: JsMessageHandler) {

    /**
     * Only methods with this annotation can be called from page JavaScript on current Android
     * versions.
     */
    @JavascriptInterface
    fun adDidComplete() {
        messageHandler.sendEvent("adDidComplete")
    }

    @JavascriptInterface
    fun closeAd() {
        messageHandler.sendEvent("closeAd")
    }

    @JavascriptInterface
    fun presentDialog(presentDialogJsonString: String) {
        // The JSON string is passed on as received, without being parsed or checked here.
        messageHandler.messageSender.sendMessage("presentDialog", presentDialogJsonString)
    }

    @JavascriptInterface
    fun startOMSession(sessionData: String) {
        messageHandler.messageSender.sendMessage("startOMSession", sessionData)
    }

    @JavascriptInterface
    fun endOMSession() {
        messageHandler.sendEvent("endOMSession")
    }

    @JavascriptInterface
    fun pageReady() {
        messageHandler.sendEvent("pageReady")
    }

    @JavascriptInterface
    fun setRecoveryPostParameters(params: String) {
        messageHandler.messageSender.sendMessage("setRecoveryPostParameters", params)
    }

    @JavascriptInterface
    fun abort(context: String) {
        messageHandler.messageSender.sendMessage("abort", context)
    }

    @JavascriptInterface
    fun startWebtraffic(webTrafficJsonString: String) {
        messageHandler.messageSender.sendMessage("startWebtraffic", webTrafficJsonString)
    }

    @JavascriptInterface
    fun setTrampoline(trampoline: String) {
        messageHandler.messageSender.sendMessage("setTrampoline", trampoline)
    }

    @JavascriptInterface
    fun setClosable(closable: Boolean) {
        // The Boolean is sent as text, so true becomes "true" and false becomes "false".
        messageHandler.messageSender.sendMessage("setClosable", closable.toString())
    }

    @JavascriptInterface
    fun payoutComplete() {
        messageHandler.sendEvent("payoutComplete")
    }

    @JavascriptInterface
    fun setNativeAdConfiguration(data: String) {
        messageHandler.messageSender.sendMessage("setNativeAdConfiguration", data)
    }

    @JavascriptInterface
    fun audioEvent(event: String) {
        // The event string goes out unchanged under the "audioEvent" name, like the other payload
        // methods.
        messageHandler.messageSender.sendMessage("audioEvent", event)
    }

}
