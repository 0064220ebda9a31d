/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONException;

/**
 * A native service the page calls by name. Created by the PluginManager from config.xml; the hooks
 * below do nothing unless a plugin needs them.
 */
public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;
    private String serviceName;

    public final void privateInitialize(String serviceName, CordovaInterface cordova, CordovaWebView webView) {
        this.serviceName = serviceName;
        this.cordova = cordova;
        this.webView = webView;
        pluginInitialize();
    }

    public String getServiceName() {
        return serviceName;
    }

    /** Called once cordova and webView are set. */
    protected void pluginInitialize() {
    }

    /**
     * Runs a call of the page. rawArgs is the JSON array text the page passed.
     *
     * @return false for an action this plugin does not know
     */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** A message posted by the web view (onPageStarted, onPageFinished ...); non-null ends it. */
    public Object onMessage(String id, Object data) {
        return null;
    }

    /** The result of an activity this plugin started through cordova.startActivityForResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
