/*
 * Cordova web view engine built on an X5WebView. init turns on JavaScript and DOM storage and
 * installs clients that forward page start, finish, error, title and navigation events to the
 * Cordova Client, and progress to an optional listener. init must run before any page loads,
 * because mClient and mPluginManager stay null until then. The page reaches plugins through
 * Bridge, which forwards a call only when the URL recorded at the last page start is http or
 * https. evaluateJavascript moves script execution onto the main thread.
 */
package com.sohu.kuaizhan.wrapper.x5;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginManager;
import org.apache.cordova.ProgressChangedListener;

/**
 * Cordova 引擎 (config.xml 的 "webview" 配置), 基于 X5WebView:
 * 页面开始/结束/出错/标题/跳转告诉 Cordova, 进度告诉 ProgressChangedListener,
 * 页面经 JavaScript 接口 _cordovaNative.exec(service, action, callbackId, argsJson) 调用插件 (仅 http(s) 页面)
 */
public class X5WebViewEngine implements CordovaWebViewEngine {
    private static final String TAG = "X5WebViewEngine";
    public static final String BRIDGE_NAME = "_cordovaNative";

    private final X5WebView mWebView;
    private final X5CookieManager mCookieManager = new X5CookieManager();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Client mClient;
    private PluginManager mPluginManager;
    private ProgressChangedListener mProgressChangedListener;
    /**
     * Written on the UI thread in onPageStarted and read by Bridge on the JavaScript thread;
     * volatile makes the latest value visible there.
     */
    private volatile String mPageUrl;

    public X5WebViewEngine(Context context) {
        mWebView = new X5WebView(context);
    }

    @Override
    public void init(Client client, PluginManager pluginManager) {
        mClient = client;
        mPluginManager = pluginManager;

        WebSettings settings = mWebView.getSettings();
        // Both the page and the Cordova bridge need JavaScript; DOM storage gives pages
        // localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Bridge calls are checked against this URL until the next page starts loading.
                mPageUrl = url;
                mClient.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mClient.onPageFinishedLoading(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mClient.onReceivedError(errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the Client handled the navigation, so the
                // WebView does not load the URL itself.
                return mClient.onNavigationAttempt(url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The listener may be set at any time after init; progress reported while it is
                // null is dropped.
                if (mProgressChangedListener != null) {
                    mProgressChangedListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mClient.onReceivedTitle(title);
            }
        });
        mWebView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /** 页面调用插件的入口 (在 JavaScript 线程上) */
    public class Bridge {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String argsJson) {
            // Read once into a local, so the check and the log line use the same value even if a
            // new page starts in between.
            String url = mPageUrl;
            // A null URL, meaning no page has started yet, or any other scheme such as file: is
            // refused and only logged.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                mPluginManager.exec(service, action, callbackId, argsJson);
            } else {
                LOG.d(TAG, "bridge call refused for page " + url);
            }
        }
    }

    @Override
    public View getView() {
        return mWebView;
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return mCookieManager;
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public String getUrl() {
        return mWebView.getUrl();
    }

    @Override
    public String getTitle() {
        return mWebView.getTitle();
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public void stopLoading() {
        mWebView.stopLoading();
    }

    @Override
    public void clearHistory() {
        mWebView.clearHistory();
    }

    @Override
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public boolean goBack() {
        // Returns false when there is no history, so the caller knows the back press was not
        // handled here.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void setPaused(boolean value) {
        if (value) {
            mWebView.pauseTimers();
        } else {
            mWebView.resumeTimers();
        }
    }

    @Override
    public void destroy() {
        mWebView.destroy();
    }

    @Override
    public void setProgressChangedListener(ProgressChangedListener listener) {
        mProgressChangedListener = listener;
    }

    /** 在主线程执行, 插件的回调可来自任何线程 */
    @Override
    public void evaluateJavascript(final String script, final ValueCallback<String> callback) {
        Runnable evaluate = new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavaScript(script, callback);
            }
        };
        // On the main thread the script runs at once. From any other thread it is posted, so it
        // runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluate.run();
        } else {
            mMainHandler.post(evaluate);
        }
    }
}
