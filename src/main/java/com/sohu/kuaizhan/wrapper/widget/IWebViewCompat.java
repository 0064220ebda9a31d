package com.sohu.kuaizhan.wrapper.widget;

import android.webkit.ValueCallback;

/**
 * 在页面中执行 JavaScript, 结果 (JSON 文本) 交给 resultCallback (可为 null)
 */
public interface IWebViewCompat {
    void evaluateJavaScript(String script, ValueCallback<String> resultCallback);
}
