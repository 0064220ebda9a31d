/*
 * Stand-in for the chat SDK's (Hyphenate) chat room manager; a stand-in, not the SDK. It keeps the
 * rooms the logged-in user has joined; joining answers on a worker thread. Rooms are never
 * destroyed here, so no change is reported to a change listener.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EMChatRoomManager {

    private final Set<String> mJoined = Collections.synchronizedSet(new HashSet<String>());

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
                    callBack.onSuccess(new EMChatRoom());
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
    }

    public void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
    }

    boolean isJoined(String roomId) {
        return roomId != null && mJoined.contains(roomId);
    }

    void leaveAll() {
        mJoined.clear();
    }
}
