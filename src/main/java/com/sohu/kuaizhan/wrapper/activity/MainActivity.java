/*
 * Main web screen whose first page depends on the start intent: an ad link wins, then a push link,
 * and only otherwise the home page. A home-page start also fetches top-bar data and possibly a
 * timed notice. The notice is fetched over the site API and checked against its time window.
 * Picasso then downloads its image at a size derived from screen width, and it is shown once in a
 * dialog whose click loads the notice link. Later intents can force a reload, as can a
 * RefreshEvent received through the EventBus registration made in BasePushActivity.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.sohu.kuaizhan.wrapper.Constants;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.event.RefreshEvent;
import com.sohu.kuaizhan.wrapper.navi.typeface.TypeFaceManager;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.Notice;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;
import com.sohu.kuaizhan.wrapper.utils.IntentUtils;
import com.sohu.kuaizhan.wrapper.utils.NoticeUtils;
import com.sohu.kuaizhan.wrapper.utils.VersionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BasePushActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirstShowPage = true;
        // 检测版本, 默认情况下不是静默, 即主动检测
        if (VersionUtils.shouldCheck(this)) {
            // Passing false keeps the check in its non-silent mode, as the comment above notes;
            // the check runs only when VersionUtils.shouldCheck allows it.
            VersionUtils.checkVersion(this, false);
        }

        String adUrl = getIntent().getStringExtra(Constants.EXTRA_AD_URL);
        if (adUrl != null) {
            // 开屏广告链接跳转
            mSource = SOURCE_AD;
            loadUrl(adUrl);
        } else {
            String targetUrl = getIntent().getStringExtra("INTENT_KEY_TARGET_URL");
            if (targetUrl != null) {
                // 推送链接跳转
                String pushId = getIntent().getStringExtra("push_id");
                // The push id travels in the same intent as the URL; mSource 0 is the value used
                // for push links throughout these activities.
                IntentUtils.clickAckServer(pushId);
                mSource = SOURCE_PUSH;
                loadUrl(targetUrl);
            } else {
                // 首页
                mSource = SOURCE_NORMAL;
                loadHomePage();
                requestTopBarInfo();
                if (NoticeUtils.getIsShowNotice(this)) {
                    requestNoticeInfo();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // super first loads any push URL carried by the intent; a refresh flag then also triggers
        // a reload, tagged with home source 2.
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("refresh", false)) {
            mSource = SOURCE_NORMAL;
            reload();
        }
    }

    @Override
    public void onDestroy() {
        TypeFaceManager.getInstance().clean();
        super.onDestroy();
    }

    private Target createTarget(final Notice data) {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (bitmap != null) {
                    // The show flag is cleared only once a bitmap arrives, so a failed image load
                    // leaves the notice to be tried again on a later home-page start.
                    NoticeUtils.setShowNotice(MainActivity.this, false);
                    DialogUtils.showNoticeDialog(MainActivity.this, view,
                            bitmap, data, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadUrl(data.notice_link);
                                }
                            }
                    );
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        view.setTag(target);
        return target;
    }

    private void requestNoticeInfo() {
        FSApi.getHttpClient().getService(ApplicationService.class)
                .getNotice(KZApplication.getInstance().getSiteId())
                .enqueue(new ResultCallback<Notice>() {
                    @Override
                    public void onSuccess(Notice data) {
                        if (data != null && !TextUtils.isEmpty(data.noticeUrl)) {
                            long currentTime = System.currentTimeMillis();
                            // Both bounds of the window are inclusive and compared in epoch
                            // milliseconds; a notice whose endTime is before its startTime never
                            // shows.
                            if (currentTime >= data.startTime && currentTime <= data.endTime) {
                                // Example: a 1080 px screen at a density where 50 dp is 150 px
                                // gives a width of 1080 - 300 = 780 and a height of (int)(780 *
                                // 1.23) = 959.
                                int reqWidth = KZApplication.getInstance().mScreenWidth - DisplayUtil.dip2px(MainActivity.this, 50) * 2;
                                int reqHeight = (int) (reqWidth * 1.23);
                                //最合适宽高比
                                Picasso.with(MainActivity.this)
                                        .load(data.noticeUrl)
                                        .resize(reqWidth, reqHeight)
                                        .into(createTarget(data));
                            }
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event) {
        reload();
    }
}
