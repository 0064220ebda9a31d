/*
 * Native actions a page can trigger through the SDK plugin. Methods that take a CallbackContext
 * receive the page's Cordova callback, so a result can be sent back after the action finishes.
 */
package org.apache.cordova.plugins.sdk;

import org.apache.cordova.CallbackContext;

/**
 * 页面经插件 (KZSdkPlugin) 调用的原生界面方法, 由 KZWebActivity 实现
 */
public interface KZAppApi {

    @Deprecated
    void setActionBarTitle(String title);

    void wxLogin(String appID, String state);

    void logout(String callback);

    void share(String title, String content, String imgUrl, String link, boolean nativeShare);

    void exit();

    void reset();

    void disableRefresh();

    void setCommNav(String title, int type, CallbackContext callbackContext);

    void nativePost(int type, String forumId, String topicId, String parentId, String placeholder,
                    CallbackContext callbackContext);
}
