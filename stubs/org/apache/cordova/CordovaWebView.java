/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;

import java.util.List;

/** The web view of the activity: its engine, its plugins and the activity's lifecycle. */
public interface CordovaWebView {

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    boolean isInitialized();

    View getView();

    CordovaWebViewEngine getEngine();

    PluginManager getPluginManager();

    ICordovaCookieManager getCookieManager();

    void loadUrl(String url);

    String getUrl();

    String getTitle();

    void reload();

    void stopLoading();

    void evaluateJavascript(String script, ValueCallback<String> callback);

    void handlePause(boolean keepRunning);

    void handleResume(boolean keepRunning);

    void handleStart();

    void handleStop();

    void handleDestroy();

    void onNewIntent(Intent intent);
}
