/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import org.json.JSONObject;

/**
 * The page's callback of one call. Each result runs, in the page,
 * {@code cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback)}
 * through the web view's JavaScript evaluation. A result without keepCallback closes the callback;
 * later results are dropped.
 */
public class CallbackContext {
    private static final String LOG_TAG = "CordovaPlugin";

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                LOG.w(LOG_TAG, "Callback " + callbackId + " is closed; result dropped");
                return;
            }
            finished = !pluginResult.getKeepCallback();
        }
        String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (pluginResult.getStatus() == PluginResult.Status.OK) + ","
                + pluginResult.getStatus().ordinal() + ",[" + pluginResult.getMessage() + "],"
                + pluginResult.getKeepCallback() + ");";
        webView.evaluateJavascript(js, null);
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }
}
