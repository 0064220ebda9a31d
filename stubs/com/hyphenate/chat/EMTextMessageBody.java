/*
 * Stand-in for the chat SDK's (Hyphenate) text message body; a stand-in, not the SDK.
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {

    private final String mMessage;

    public EMTextMessageBody(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
