/*
 * Stand-in for the chat SDK's (Hyphenate) chat room manager; a stand-in, not the SDK. It keeps the
 * rooms the logged-in user has joined; joining answers on a worker thread.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatRoomManager {

    private final Set<String> mJoined = Collections.synchronizedSet(new HashSet<String>());
    private final List<EMChatRoomChangeListener> mListeners = new CopyOnWriteArrayList<EMChatRoomChangeListener>();

    EMChatRoomManager() {
    }

    public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (EMClient.getInstance().getCurrentUser() == null) {
                    callBack.onError(EMError.USER_NOT_LOGIN, "not logged in");
                } else if (TextUtils.isEmpty(roomId)) {
                    callBack.onError(EMError.CHATROOM_INVALID_ID, "invalid room id");
                } else {
                    mJoined.add(roomId);
                    callBack.onSuccess(new EMChatRoom(roomId));
                }
            }
        }).start();
    }

    public void leaveChatRoom(String roomId) {
        if (roomId != null) {
            mJoined.remove(roomId);
        }
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
        mListeners.remove(listener);
    }

    boolean isJoined(String roomId) {
        return roomId != null && mJoined.contains(roomId);
    }

    void leaveAll() {
        mJoined.clear();
    }
}
