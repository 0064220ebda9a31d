/*
 * Sends a push-click acknowledgement to the server through the FSApi application service.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;

public class IntentUtils {

    /**
     * 向服务器回执推送被点击
     */
    public static void clickAckServer(String pushId) {
        // A null or empty id sends nothing.
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        // enqueue runs the request asynchronously, and the plain-text reply goes to an empty
        // ResultCallback.
        FSApi.getHttpClient().getService(ApplicationService.class)
                .ackPushClick(pushId)
                .enqueue(new ResultCallback<String>() {
                });
    }
}
