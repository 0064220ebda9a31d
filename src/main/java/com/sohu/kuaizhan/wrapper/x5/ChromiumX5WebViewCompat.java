/*
 * Runs scripts through the X5 WebView's own evaluateJavascript, adapting the platform
 * ValueCallback to the X5 SDK's callback type.
 */
package com.sohu.kuaizhan.wrapper.x5;

import android.webkit.ValueCallback;

import com.sohu.kuaizhan.wrapper.widget.IWebViewCompat;

/**
 * KitKat 及以上: 用 X5 WebView 自带的 evaluateJavascript
 */
public class ChromiumX5WebViewCompat implements IWebViewCompat {
    private final X5WebViewCompat mWebView;

    public ChromiumX5WebViewCompat(X5WebViewCompat webView) {
        mWebView = webView;
    }

    @Override
    public void evaluateJavaScript(String script, final ValueCallback<String> resultCallback) {
        // A null callback is passed on as null instead of being wrapped, so the WebView is never
        // handed an adapter with nothing behind it.
        mWebView.evaluateJavascript(script, resultCallback == null ? null
                : new com.tencent.smtt.sdk.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        resultCallback.onReceiveValue(value);
                    }
                });
    }
}
