/*
 * Parent of the broadcaster screen. onCreate lets the subclass build its screen through
 * onActivityCreate, then takes the chat views of that screen: the message button, shown once the
 * chat room is joined, opens an input whose text is sent to the room; the room's messages show in
 * the message list. A close command sent to the room, or the room being destroyed, ends the live
 * through onLiveClosed. Chat callbacks arrive on the chat SDK's thread, so view work is posted to
 * the UI thread here.
 */
package com.sohu.kuaizhan.wrapper.live;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.community.model.UserOtherInfo;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveBaseActivity extends BaseActivity implements View.OnClickListener {

    private static final String ACTION_LIVE_CLOSE = "Live_Close";

    protected String chatroomId;
    protected EMChatRoom chatroom;
    protected View messageImg;
    protected UserOtherInfo userOtherInfo;
    /**
     * 主播昵称
     */
    protected String anchorId;
    protected EMChatRoomChangeListener chatRoomChangeListener;

    private ListView mMessageListView;
    private ArrayAdapter<String> mMessageAdapter;
    private List<String> mMessages = new ArrayList<String>();
    private FrameLayout mHeartLayout;

    protected EMMessageListener msgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                if (message.getTo().equals(chatroomId) && message.getBody() instanceof EMTextMessageBody) {
                    String from = message.getFrom().equals(EMClient.getInstance().getCurrentUser())
                            && anchorId != null ? anchorId : message.getFrom();
                    showMessage(from + ": " + ((EMTextMessageBody) message.getBody()).getMessage());
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                if (message.getTo().equals(chatroomId)
                        && ACTION_LIVE_CLOSE.equals(((EMCmdMessageBody) message.getBody()).action())) {
                    closeOnUiThread();
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onActivityCreate(savedInstanceState);
        messageImg = findViewById(R.id.live_message_img);
        messageImg.setOnClickListener(this);
        mMessageListView = (ListView) findViewById(R.id.live_message_list);
        mHeartLayout = (FrameLayout) findViewById(R.id.live_heart_layout);
    }

    protected abstract void onActivityCreate(Bundle savedInstanceState);

    /**
     * 直播间结束时调用
     */
    protected abstract void onLiveClosed();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_message_img) {
            showMessageInput();
        }
    }

    /**
     * 加入聊天室后注册聊天室变化的监听, 聊天室被销毁时结束直播
     */
    protected void addChatRoomChangeListener() {
        chatRoomChangeListener = new EMChatRoomChangeListener() {
            @Override
            public void onChatRoomDestroyed(String roomId, String roomName) {
                if (roomId.equals(chatroomId)) {
                    closeOnUiThread();
                }
            }
        };
        EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomChangeListener);
    }

    /**
     * 加入聊天室后初始化消息列表
     */
    protected void onMessageListInit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageAdapter = new ArrayAdapter<String>(LiveBaseActivity.this, R.layout.item_live_message, mMessages);
                mMessageListView.setAdapter(mMessageAdapter);
                mMessageListView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 飘出一颗心
     */
    protected void addHeartView() {
        final ImageView heart = new ImageView(this);
        heart.setImageResource(R.drawable.live_heart);
        int size = DisplayUtil.dip2px(this, 30);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mHeartLayout.addView(heart, params);
        heart.animate().translationY(-DisplayUtil.dip2px(this, 200)).alpha(0f).setDuration(2000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mHeartLayout.removeView(heart);
                    }
                }).start();
    }

    protected void showUserDetailsDialog(UserOtherInfo info) {
        new AlertDialog.Builder(this)
                .setTitle(info.nickyName)
                .setMessage(info.signature)
                .setPositiveButton(R.string.live_close, null)
                .show();
    }

    private void showMessageInput() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton(R.string.live_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                            message.setChatType(EMMessage.ChatType.ChatRoom);
                            message.setReceipt(chatroomId);
                            message.addBody(new EMTextMessageBody(text));
                            EMClient.getInstance().chatManager().sendMessage(message);
                        }
                    }
                })
                .show();
    }

    private void showMessage(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessages.add(text);
                if (mMessageAdapter != null) {
                    mMessageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void closeOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLiveClosed();
            }
        });
    }
}
