/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Joins an engine, the plugins and the activity. The engine's page events reach the activity as
 * messages: onPageStarted and onNavigationAttempt (the URL), onPageFinished (the URL),
 * onReceivedError ({errorCode, description, url}) and onReceivedTitle ({title}).
 */
public class CordovaWebViewImpl implements CordovaWebView {
    private static final String TAG = "CordovaWebViewImpl";

    private final CordovaWebViewEngine engine;
    private final EngineClient engineClient = new EngineClient();
    private PluginManager pluginManager;

    public CordovaWebViewImpl(CordovaWebViewEngine cordovaWebViewEngine) {
        this.engine = cordovaWebViewEngine;
    }

    /** Builds the engine class that the "webview" preference names. */
    public static CordovaWebViewEngine createEngine(Context context, CordovaPreferences preferences) {
        // With no "webview" preference this stub fails, because Class.forName(null) throws and is
        // rethrown below; Cordova falls back to SystemWebViewEngine and calls a (Context,
        // CordovaPreferences) constructor, not (Context).
        String className = preferences.getString("webview", null);
        try {
            return (CordovaWebViewEngine) Class.forName(className)
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create webview engine " + className, e);
        }
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        // A second init here just builds a new PluginManager; Cordova throws IllegalStateException
        // instead.
        pluginManager = new PluginManager(this, cordova, pluginEntries);
        engine.init(engineClient, pluginManager);
        pluginManager.init();
    }

    @Override
    public boolean isInitialized() {
        return pluginManager != null;
    }

    public CordovaWebViewEngine.Client getEngineClient() {
        return engineClient;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return engine.getCookieManager();
    }

    @Override
    public void loadUrl(String url) {
        LOG.d(TAG, "loadUrl: " + url);
        engine.loadUrl(url);
    }

    @Override
    public String getUrl() {
        return engine.getUrl();
    }

    @Override
    public String getTitle() {
        return engine.getTitle();
    }

    @Override
    public void reload() {
        engine.reload();
    }

    @Override
    public void stopLoading() {
        engine.stopLoading();
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        engine.evaluateJavascript(script, callback);
    }

    // No plugin of config.xml follows the activity's lifecycle: only the engine is told.
    @Override
    public void handlePause(boolean keepRunning) {
        // Unlike Cordova, the page gets no "pause" or "resume" document event here.
        if (!keepRunning) {
            engine.setPaused(true);
        }
    }

    @Override
    public void handleResume(boolean keepRunning) {
        engine.setPaused(false);
    }

    @Override
    public void handleStart() {
    }

    @Override
    public void handleStop() {
    }

    @Override
    public void handleDestroy() {
        engine.destroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /** Turns the engine's page events into PluginManager messages. */
    private class EngineClient implements CordovaWebViewEngine.Client {

        /** The back key's release goes back in the page's history: true when it did. */
        @Override
        public Boolean onDispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                return null;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return engine.goBack();
            }
            return engine.canGoBack();
        }

        @Override
        public void onPageStarted(String newUrl) {
            pluginManager.postMessage("onPageStarted", newUrl);
        }

        @Override
        public void onPageFinishedLoading(String url) {
            pluginManager.postMessage("onPageFinished", url);
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            JSONObject data = new JSONObject();
            try {
                data.put("errorCode", errorCode);
                data.put("description", description);
                data.put("url", failingUrl);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            pluginManager.postMessage("onReceivedError", data);
        }

        @Override
        public void onReceivedTitle(String title) {
            JSONObject data = new JSONObject();
            try {
                data.put("title", title);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            pluginManager.postMessage("onReceivedTitle", data);
        }

        @Override
        public boolean onNavigationAttempt(String url) {
            // Any URL that no message handler answers goes ahead here; Cordova itself blocks
            // navigation to URLs its allow list rejects.
            return pluginManager.postMessage("onNavigationAttempt", url) != null;
        }
    }
}
