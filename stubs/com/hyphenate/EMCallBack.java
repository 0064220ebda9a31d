/*
 * Stand-in for the chat SDK's (Hyphenate) result callback; a stand-in, not the SDK.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
