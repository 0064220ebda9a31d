/*
 * Routes push-notification URLs into the web view. The EventBus subscriber loads the URL in place
 * when an instance is on screen. Otherwise it starts MainActivity with the URL as an extra, which
 * MainActivity's creation loads, or onNewIntent when the intent reaches an existing instance. A
 * single static isActive flag, shared by all instances, tracks screen state: SHOW from onResume,
 * HIDE from onStop, DEAD from onDestroy. Registration on the default EventBus lasts from onCreate
 * to onDestroy and also covers subscriber methods declared in subclasses.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;
import com.sohu.kuaizhan.wrapper.utils.IntentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BasePushActivity extends KZWebActivity {
    //页面存在状态标识，在onDestroy时置为此值
    public static final int DEAD = 0;
    //页面显示状态标识，在onResume时置为此值
    public static final int SHOW = 1;
    //页面在后台状态标识，在onStop时置为此值
    public static final int HIDE = 2;

    /**
     * Stays SHOW between onPause and onStop, so an event arriving in that gap still loads in
     * place.
     */
    public static int isActive = DEAD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            String targetUrl = intent.getExtras().getString("INTENT_KEY_TARGET_URL");
            if (targetUrl != null) {
                mSource = SOURCE_PUSH;
                loadUrl(targetUrl);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadPushUrl(SendPushUrlEvent event){
        // The click is acknowledged for every event, even one whose url is null and loads nothing.
        IntentUtils.clickAckServer(event.pushId);
        if (event.url != null) {
            if (isActive == SHOW) {
                // 本页面响应
                mSource = SOURCE_PUSH;
                loadUrl(event.url);
            } else {
                //启动自身
                Intent jumpSelfIntent = new Intent(this, MainActivity.class);
                jumpSelfIntent.putExtra("INTENT_KEY_TARGET_URL", event.url);
                startActivity(jumpSelfIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        isActive = SHOW;
        super.onResume();
    }

    @Override
    protected void onStop() {
        isActive = HIDE;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        isActive = DEAD;
        super.onDestroy();
    }
}
