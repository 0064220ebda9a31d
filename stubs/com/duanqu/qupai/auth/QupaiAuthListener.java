/*
 * Stand-in for the live recorder SDK's (QuPai) authentication listener; a stand-in, not the SDK.
 */
package com.duanqu.qupai.auth;

public interface QupaiAuthListener {
    void onAuthError(int errorCode, String message);

    void onAuthComplte(int responseCode, String accessToken);
}
