/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

/**
 * The browser under a CordovaWebView, named by config.xml's "webview" preference and built with a
 * (Context) constructor. It tells its Client what the page does and hands the page's calls to the
 * PluginManager.
 */
public interface CordovaWebViewEngine {

    void init(Client client, PluginManager pluginManager);

    View getView();

    ICordovaCookieManager getCookieManager();

    void loadUrl(String url);

    String getUrl();

    String getTitle();

    void reload();

    void stopLoading();

    void clearHistory();

    boolean canGoBack();

    /** @return whether there was a page to go back to */
    boolean goBack();

    /** Stops (true) or restarts (false) the page's timers. */
    void setPaused(boolean value);

    void destroy();

    void setProgressChangedListener(ProgressChangedListener listener);

    /** Runs script in the page; callback (may be null) gets its JSON result on the main thread. */
    void evaluateJavascript(String script, ValueCallback<String> callback);

    /** What the engine tells the CordovaWebView. */
    interface Client {
        Boolean onDispatchKeyEvent(KeyEvent event);

        void onPageStarted(String newUrl);

        void onPageFinishedLoading(String url);

        void onReceivedError(int errorCode, String description, String failingUrl);

        void onReceivedTitle(String title);

        /** The page is about to navigate to url; true when the navigation was handled natively. */
        boolean onNavigationAttempt(String url);
    }
}
