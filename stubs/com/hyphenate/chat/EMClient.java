/*
 * Stand-in for the chat SDK's (Hyphenate) client and its chat server, which can't be had here (the
 * served SDK loads native libraries that exist only on Android): a plain stand-in, not the SDK.
 * It keeps one process's chat state in memory: the accounts registered from this process, the
 * logged-in user, the joined rooms; messages sent to a joined room are handed to the message
 * listeners, as the server hands them to the room's members. Calls that go to the server in the
 * SDK answer on a worker thread. After init, losing and regaining the device's network is
 * reported to the connection listeners.
 */
package com.hyphenate.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final Map<String, String> mAccounts = new HashMap<String, String>();
    private final List<EMConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final EMChatManager mChatManager = new EMChatManager();
    private final EMChatRoomManager mChatRoomManager = new EMChatRoomManager();
    private String mCurrentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getCurrentUser() == null) {
                    return;
                }
                boolean connected = NetUtils.hasNetwork(context);
                for (EMConnectionListener listener : mConnectionListeners) {
                    if (connected) {
                        listener.onConnected();
                    } else {
                        listener.onDisconnected(EMError.SERVER_NOT_REACHABLE);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void createAccount(String userName, String password) throws HyphenateException {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            throw new HyphenateException(EMError.INVALID_USER_NAME, "user name and password are required");
        }
        if (mAccounts.containsKey(userName)) {
            throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exists");
        }
        mAccounts.put(userName, password);
    }

    public void login(final String userName, final String password, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String stored;
                synchronized (EMClient.this) {
                    stored = mAccounts.get(userName);
                    if (stored != null && stored.equals(password)) {
                        mCurrentUser = userName;
                    }
                }
                if (stored == null) {
                    callBack.onError(EMError.USER_NOT_FOUND, "user not found");
                } else if (!stored.equals(password)) {
                    callBack.onError(EMError.USER_AUTHENTICATION_FAILED, "wrong password");
                } else {
                    callBack.onSuccess();
                }
            }
        }).start();
    }

    public synchronized void logout(boolean unbindToken) {
        mCurrentUser = null;
        mChatRoomManager.leaveAll();
    }

    public synchronized String getCurrentUser() {
        return mCurrentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        mConnectionListeners.add(listener);
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }

    public EMChatRoomManager chatroomManager() {
        return mChatRoomManager;
    }
}
