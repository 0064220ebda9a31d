/*
 * Makes sure the logged-in user has a chat account: registers the user's chat name with the
 * password StartLiveActivity logs in with; an account that already exists counts as registered.
 * The result is called back on the main thread.
 */
package com.sohu.kuaizhan.wrapper.live.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.sohu.kuaizhan.wrapper.live.Auth.MD5;
import com.sohu.kuaizhan.wrapper.live.LiveEnterActivity;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;

public class LiveUtils {

    public static void checkIsRegister(Activity activity, final LiveEnterActivity.CallBack callBack) {
        final String userName = StringUtils.getUserName(activity);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(userName)) {
            callBack.onFailed();
            return;
        }
        // 注册是网络请求, 不能在主线程执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                try {
                    EMClient.getInstance().createAccount(userName, MD5.encryption("easemob" + userName));
                    registered = true;
                } catch (HyphenateException e) {
                    registered = e.getErrorCode() == EMError.USER_ALREADY_EXIST;
                }
                final boolean result = registered;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            callBack.onAuthSucc();
                        } else {
                            callBack.onFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
