/*
 * Stand-in for the chat SDK's (Hyphenate) error codes, those the stand-in answers; a stand-in, not
 * the SDK.
 */
package com.hyphenate;

public class EMError {
    public static final int INVALID_USER_NAME = 101;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_NOT_FOUND = 204;
    public static final int SERVER_NOT_REACHABLE = 300;
    public static final int CHATROOM_INVALID_ID = 700;
}
