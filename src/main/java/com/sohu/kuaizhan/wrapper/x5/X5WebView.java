package com.sohu.kuaizhan.wrapper.x5;

import android.content.Context;

/**
 * Cordova 引擎 (X5WebViewEngine) 的 WebView, 执行脚本用 X5WebViewCompat 的实现
 */
public class X5WebView extends X5WebViewCompat {

    public X5WebView(Context context) {
        super(context);
    }
}
