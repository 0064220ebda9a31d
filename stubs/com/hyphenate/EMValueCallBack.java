/*
 * Stand-in for the chat SDK's (Hyphenate) value callback; a stand-in, not the SDK.
 */
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
