/*
 * Stand-in for the chat SDK's (Hyphenate) chat room; a stand-in, not the SDK.
 */
package com.hyphenate.chat;

public class EMChatRoom {

    EMChatRoom() {
    }
}
