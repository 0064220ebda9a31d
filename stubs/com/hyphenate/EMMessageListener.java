/*
 * Stand-in for the chat SDK's (Hyphenate) listener of received messages; a stand-in, not the SDK.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);
}
