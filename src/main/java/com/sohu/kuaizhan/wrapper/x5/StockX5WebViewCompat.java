/*
 * Runs scripts through javascript: URLs and returns their results through a JavaScript interface.
 * Each call gets a new numeric id. The page calls onResult with that id and the JSON text of the
 * value, and the matching callback is looked up, removed and run on the UI thread.
 */
package com.sohu.kuaizhan.wrapper.x5;

import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.sohu.kuaizhan.wrapper.widget.IWebViewCompat;

import org.json.JSONObject;

/**
 * KitKat 以下: 用 javascript: 地址执行脚本, 结果经 JavaScript 接口传回
 */
public class StockX5WebViewCompat implements IWebViewCompat {
    private static final String INTERFACE_NAME = "_x5WebViewCompat";

    private final X5WebViewCompat mWebView;
    private final SparseArray<ValueCallback<String>> mCallbacks = new SparseArray<ValueCallback<String>>();
    private int mNextId;

    public StockX5WebViewCompat(X5WebViewCompat webView) {
        mWebView = webView;
        mWebView.addJavascriptInterface(this, INTERFACE_NAME);
    }

    @Override
    public void evaluateJavaScript(String script, ValueCallback<String> resultCallback) {
        // Ids start at 1 and increase on every call, even when no callback is stored, so each id
        // is used once.
        int id = ++mNextId;
        if (resultCallback != null) {
            mCallbacks.put(id, resultCallback);
        }
        // JSONObject.quote turns the script into a JavaScript string literal, so quotes and
        // newlines in it survive inside eval.
        mWebView.loadUrl("javascript:" + INTERFACE_NAME + ".onResult(" + id
                + ",JSON.stringify(eval(" + JSONObject.quote(script) + ")))");
    }

    @JavascriptInterface
    public void onResult(final int id, final String value) {
        // Interface calls arrive off the UI thread; posting to the view keeps all access to the
        // SparseArray and every callback on the UI thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                ValueCallback<String> callback = mCallbacks.get(id);
                mCallbacks.remove(id);
                if (callback != null) {
                    // A null value is passed on as the text null.
                    callback.onReceiveValue(value == null ? "null" : value);
                }
            }
        });
    }
}
