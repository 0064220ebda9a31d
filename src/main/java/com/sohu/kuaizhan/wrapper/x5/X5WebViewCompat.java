/*
 * WebView subclass for the Tencent X5 engine that routes evaluateJavaScript through an
 * IWebViewCompat helper. Every constructor picks that helper by Android version once the
 * superclass is built.
 */
package com.sohu.kuaizhan.wrapper.x5;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import com.sohu.kuaizhan.wrapper.widget.IWebViewCompat;
import com.tencent.smtt.sdk.WebView;

public class X5WebViewCompat extends WebView implements IWebViewCompat{
    /**
     * Chooses the Chromium-based helper on KitKat and later, and the stock helper below KitKat.
     */
    private static final boolean KITKAT =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    IWebViewCompat IMPL ;

    public X5WebViewCompat(Context context) {
        super(context);
        setupJavaScript();
    }

    public X5WebViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupJavaScript();
    }

    public X5WebViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupJavaScript();
    }

    private void setupJavaScript() {
        IMPL = KITKAT ? new ChromiumX5WebViewCompat(this) : new StockX5WebViewCompat(this);
    }

    @Override
    public void evaluateJavaScript(String script, ValueCallback<String> resultCallback) {
        IMPL.evaluateJavaScript(script, resultCallback);
    }

}
