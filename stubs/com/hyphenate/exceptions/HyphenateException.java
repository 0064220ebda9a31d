/*
 * Stand-in for the chat SDK's (Hyphenate) exception with its error code; a stand-in, not the SDK.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    private final int mErrorCode;

    public HyphenateException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
