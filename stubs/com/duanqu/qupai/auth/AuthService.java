/*
 * Stand-in for the live recorder SDK's (QuPai) cloud authentication, a sign-in service that can't
 * be had here: a plain stand-in, not the SDK. It accepts any space given with an app key and a
 * secret, refuses a missing one, and answers on a worker thread, as the cloud call would, with a
 * new access token that the stand-in LiveService accepts.
 */
package com.duanqu.qupai.auth;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AuthService {

    private static final AuthService INSTANCE = new AuthService();

    private static final Set<String> sTokens = Collections.synchronizedSet(new HashSet<String>());

    private QupaiAuthListener mListener;

    public static AuthService getInstance() {
        return INSTANCE;
    }

    /** Whether the token was answered by an authentication of this process. */
    public static boolean isValidToken(String accessToken) {
        return accessToken != null && sTokens.contains(accessToken);
    }

    public void setQupaiAuthListener(QupaiAuthListener listener) {
        mListener = listener;
    }

    public void startAuth(Context context, final String appKey, final String appSecret, final String space) {
        final QupaiAuthListener listener = mListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(space)) {
                    listener.onAuthError(401, "app key, app secret and space are required");
                    return;
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                sTokens.add(token);
                listener.onAuthComplte(200, token);
            }
        }).start();
    }
}
