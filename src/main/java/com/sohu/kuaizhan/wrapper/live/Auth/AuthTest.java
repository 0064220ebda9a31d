/*
 * Authenticates the site's space with the recorder cloud, using the app key and the decrypted app
 * secret of the site's live settings. The access token it answers is kept in Constant.accessToken
 * for creating the live stream; the result is called back on the main thread.
 */
package com.sohu.kuaizhan.wrapper.live.Auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duanqu.qupai.auth.AuthService;
import com.duanqu.qupai.auth.QupaiAuthListener;
import com.sohu.kuaizhan.wrapper.live.LiveEnterActivity;
import com.sohu.kuaizhan.wrapper.live.common.Constant;

public class AuthTest {

    private static final String TAG = AuthTest.class.getSimpleName();

    private static AuthTest instance = null;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AuthTest() {
    }

    public static synchronized AuthTest getInstance() {
        if (instance == null) {
            instance = new AuthTest();
        }
        return instance;
    }

    public void initAuth(Context context, String appKey, String appSecret, String space,
                         final LiveEnterActivity.CallBack callBack) {
        AuthService authService = AuthService.getInstance();
        authService.setQupaiAuthListener(new QupaiAuthListener() {
            @Override
            public void onAuthError(int errorCode, String message) {
                Log.e(TAG, "auth error " + errorCode + ": " + message);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailed();
                    }
                });
            }

            @Override
            public void onAuthComplte(int responseCode, String accessToken) {
                Constant.accessToken = accessToken;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onAuthSucc();
                    }
                });
            }
        });
        authService.startAuth(context, appKey, appSecret, space);
    }
}
