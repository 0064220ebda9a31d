/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONException;

/**
 * A native service the page calls by name. Created by the PluginManager from config.xml; the hooks
 * below do nothing unless a plugin needs them.
 */
public class CordovaPlugin {
    public CordovaInterface cordova;
    private String serviceName;

    public final void privateInitialize(String serviceName, CordovaInterface cordova) {
        this.serviceName = serviceName;
        this.cordova = cordova;
        pluginInitialize();
    }

    public String getServiceName() {
        return serviceName;
    }

    /** Called once cordova is set. */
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

    /** The result of an activity this plugin started through cordova.startActivityForResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
