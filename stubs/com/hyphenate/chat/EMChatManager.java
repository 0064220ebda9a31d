/*
 * Stand-in for the chat SDK's (Hyphenate) chat manager; a stand-in, not the SDK. A message sent
 * by the logged-in user to a room the user has joined is handed to the message listeners, on the
 * sending thread; any other is refused through the message's status callback.
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final List<EMMessageListener> mListeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        mListeners.remove(listener);
    }

    public void sendMessage(EMMessage message) {
        message.mFrom = EMClient.getInstance().getCurrentUser();
        boolean delivered = message.mFrom != null
                && EMClient.getInstance().chatroomManager().isJoined(message.getTo());
        if (delivered) {
            List<EMMessage> messages = Collections.singletonList(message);
            for (EMMessageListener listener : mListeners) {
                if (message.getType() == EMMessage.Type.CMD) {
                    listener.onCmdMessageReceived(messages);
                } else {
                    listener.onMessageReceived(messages);
                }
            }
        }
        if (message.mStatusCallback != null) {
            if (delivered) {
                message.mStatusCallback.onSuccess();
            } else {
                message.mStatusCallback.onError(EMError.USER_NOT_LOGIN, "not in the room");
            }
        }
    }
}
