/*
 * Stand-in for the chat SDK's (Hyphenate) message: type, receiver, sender and body.
 * A stand-in, not the SDK.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMMessage {

    public enum Type {
        TXT, CMD
    }

    public enum ChatType {
        ChatRoom
    }

    private final Type mType;
    String mFrom;
    private String mTo;
    private EMMessageBody mBody;
    EMCallBack mStatusCallback;

    private EMMessage(Type type) {
        mType = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    /** Chat room messages are the only kind here. */
    public void setChatType(ChatType chatType) {
    }

    public void setReceipt(String to) {
        mTo = to;
    }

    public void addBody(EMMessageBody body) {
        mBody = body;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        mStatusCallback = callback;
    }

    public Type getType() {
        return mType;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public EMMessageBody getBody() {
        return mBody;
    }
}
