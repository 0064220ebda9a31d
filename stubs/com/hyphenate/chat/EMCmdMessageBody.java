/*
 * Stand-in for the chat SDK's (Hyphenate) command message body: an action name. A stand-in, not
 * the SDK.
 */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

    private final String mAction;

    public EMCmdMessageBody(String action) {
        mAction = action;
    }

    public String action() {
        return mAction;
    }
}
