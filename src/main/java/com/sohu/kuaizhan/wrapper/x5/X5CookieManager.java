/*
 * Backs Cordova's cookie interface with the X5 SDK's shared CookieManager, which is the same store
 * KZUploadTask reads when it attaches the page's cookies.
 */
package com.sohu.kuaizhan.wrapper.x5;

import com.tencent.smtt.sdk.CookieManager;

import org.apache.cordova.ICordovaCookieManager;

/**
 * X5 引擎的 Cookie 管理, 基于 X5 的 CookieManager
 */
public class X5CookieManager implements ICordovaCookieManager {

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }

    @Override
    public void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
    }
}
