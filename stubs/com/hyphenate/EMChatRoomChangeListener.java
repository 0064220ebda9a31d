/*
 * Stand-in for the chat SDK's (Hyphenate) listener of chat room changes; a stand-in, not the SDK.
 */
package com.hyphenate;

public interface EMChatRoomChangeListener {
    void onChatRoomDestroyed(String roomId, String roomName);
}
