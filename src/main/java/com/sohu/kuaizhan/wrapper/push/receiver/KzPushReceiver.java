/*
 * Handles a push broadcast and drops it unless its site_id equals the app's current site id. When
 * MainActivity is marked DEAD, it launches MainActivity, adding the target URL and push id as
 * extras only if the URL is non-empty. Otherwise it posts the URL and push id on the default
 * EventBus for the running app to open.
 */
package com.sohu.kuaizhan.wrapper.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 执行快站push的BroadcastReceiver
 */
public class KzPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("get_url");
        String pushId = intent.getStringExtra("push_id");

        //如果SiteId与当前站点不同 则不处理推送消息
        String siteId = intent.getStringExtra("site_id");
        // A missing site_id counts as a mismatch, so the push is dropped.
        if (siteId == null || !siteId.equals(KZApplication.getInstance().getSiteId())) {
            return;
        }

        if (MainActivity.isActive == MainActivity.DEAD) {
            //na状态下，如果跳转url有数据，则放到intent中。在MainActivity启动结束后跳转webView
            //如果MainActivity.isActive == 0 && url为空，则只打开App，不跳转网页
            Intent launcherIntent = new Intent(context, MainActivity.class);
            if (!TextUtils.isEmpty(url)) {
                launcherIntent.putExtra("INTENT_KEY_TARGET_URL", url);
                launcherIntent.putExtra("push_id", pushId);
            }
            // NEW_TASK is needed because the activity is started from a receiver's context, not
            // from an activity.
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launcherIntent);
        } else {// 跳转网页
            // With the app running and an empty or missing URL, the push is ignored.
            if (!TextUtils.isEmpty(url)) {
                EventBus.getDefault().post(new SendPushUrlEvent(url, pushId));
            }
        }
    }
}
