/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import android.content.res.Configuration;

import org.json.JSONException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plugins of config.xml: created when the web view starts (onload ones) or at their first call,
 * and handed the page's calls by service name.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private final Map<String, PluginEntry> entries = new LinkedHashMap<String, PluginEntry>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
    private final CordovaWebView webView;
    private final CordovaInterface cordova;

    public PluginManager(CordovaWebView webView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        this.webView = webView;
        this.cordova = cordova;
        for (PluginEntry entry : pluginEntries) {
            entries.put(entry.service, entry);
        }
    }

    /** Creates the plugins marked onload. */
    public void init() {
        for (PluginEntry entry : entries.values()) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /** The plugin of a service, created on first use; null for a service config.xml lacks. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        PluginEntry entry = entries.get(service);
        if (plugin == null && entry != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create plugin " + entry.pluginClass, e);
            }
            plugin.privateInitialize(service, cordova);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /**
     * Runs a call of the page: action of the plugin named by service, with the JSON array text
     * rawArgs. An unknown service or action, or arguments that are no JSON array, answer the page's
     * callback with an error.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin: " + service);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    /** Offers a message to the CordovaInterface (no plugin of config.xml takes messages); returns its answer. */
    public Object postMessage(String id, Object data) {
        return cordova.onMessage(id, data);
    }

    /** No plugin of config.xml follows the device configuration. */
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
