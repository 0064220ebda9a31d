/*
 * Settings screen that builds a themed top bar and rows for version update, cache clearing, push
 * notifications and live video, then starts three asynchronous lookups that fill those rows later.
 * The version call decides whether tapping the update row offers a download or only a toast. The
 * live-room check shows or hides the live row. Two kinds of background thread compute and clear
 * the cache and report back through runOnUiThread. The push switch stores its state under the
 * "push" preference and pauses or resumes the push service to match.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.live.LiveEnterActivity;
import com.sohu.kuaizhan.wrapper.live.LiveRequestApi;
import com.sohu.kuaizhan.wrapper.live.data.model.ValidRoom;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.Version;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;
import com.sohu.kuaizhan.wrapper.utils.CacheUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.sohu.kuaizhan.wrapper.utils.VersionUtils;
import com.sohu.kzpush.api.KzPush;

import retrofit2.Call;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView mUpdateTextView;
    private View mUpdateLayout;
    private String mInstallUrl;
    private String mCacheSize;
    private TextView mCacheSizeTextView;
    /**
     * Set while a clear is running, so repeated taps cannot start a second cleaning thread.
     */
    private boolean mIsClearing = false;
    /**
     * Written by getCacheSize; it starts false, so a tap before the first size is known goes
     * straight to clearing.
     */
    private boolean mEmptyCache = false;


    private View liveView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView must run before the requests below, because their callbacks write into the
        // views it looks up.
        initView();
        requestVersionInfo();
        getCacheSize();
        checkSiteisLive();
    }

    private void initView() {
        //topBar
        View topBar = findViewById(R.id.top_bar);
        topBar.setVisibility(View.VISIBLE);
        topBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);
        TextView leftTextView = (TextView) topBar.findViewById(R.id.tv_left_drawer);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setText("\ue66f");
        leftTextView.setTextColor(KZApplication.getInstance().mTextColor);
        leftTextView.setOnClickListener(this);
        TextView nameTextView = (TextView) topBar.findViewById(R.id.tv_name);
        nameTextView.setVisibility(View.VISIBLE);
        nameTextView.setText(getString(R.string.settings));
        nameTextView.setTextColor(KZApplication.getInstance().mTextColor);

        //apk信息
        TextView appNameTextView = (TextView) findViewById(R.id.tv_app_name);
        String appInfo = KZApplication.getInstance().getAppname()
                + " " + KZApplication.getInstance().getVersionName() + "_" + "1.2";
        appNameTextView.setText(appInfo);
        mUpdateLayout = findViewById(R.id.layout_update);
        mUpdateTextView = (TextView) findViewById(R.id.tv_new_version);
        //缓存
        View clearCacheLayout = findViewById(R.id.layout_clear_cache);
        clearCacheLayout.setOnClickListener(this);
        mCacheSizeTextView = (TextView) findViewById(R.id.tv_cache);
        //push
        SwitchCompat pushSwitch = (SwitchCompat) findViewById(R.id.sw_push);
        // The checked state is applied before the listener is attached, so restoring it does not
        // fire onCheckedChanged and send a push command. A missing preference counts as on.
        pushSwitch.setChecked(SharedPreferencesUtils.getBoolean(this, "push", true));
        pushSwitch.setOnCheckedChangeListener(this);

        liveView = findViewById(R.id.layout_live_video);
        liveView.setOnClickListener(this);
    }

    /**
     * 获取最新版本info, 然后根据版本号判断是否需要更新
     */
    private void requestVersionInfo() {
        // Only versioncode is filled in; needUpdate compares this local version with the server's
        // Version.
        final Version installedVersion = new Version();
        installedVersion.versioncode = KZApplication.getInstance().getVersionCode();
        Call<Version> versionCall = FSApi.getHttpClient().getService(ApplicationService.class)
                .checkVersion(KZApplication.getInstance().getSiteId());
        versionCall.enqueue(new ResultCallback<Version>() {
            @Override
            public void onSuccess(Version data) {
                // Until this response arrives the update row has no click listener, so taps on it
                // do nothing.
                if (installedVersion.needUpdate(data)) {
                    //需要更新
                    mUpdateTextView.setVisibility(View.VISIBLE);
                    mUpdateTextView.setText(getString(R.string.new_version, data.versionName));
                    // mInstallUrl is set only on this branch, and only this branch routes row
                    // clicks to onClick. The download dialog therefore opens only after a URL has
                    // been taken from the server response.
                    mInstallUrl = data.apkUrl;
                    mUpdateLayout.setOnClickListener(SettingActivity.this);
                } else {
                    //不需要更新
                    mUpdateTextView.setVisibility(View.VISIBLE);
                    mUpdateTextView.setText(getString(R.string.is_newest_version));
                    mUpdateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showMessage(SettingActivity.this, getString(R.string.is_newest_version));
                        }
                    });
                }
            }
        });
    }

    private void checkSiteisLive() {
        LiveRequestApi.getInstance().checkSiteValid(KZApplication.getInstance().getSiteId(), new ResultCallback<ValidRoom>() {
            @Override
            protected void onSuccess(ValidRoom data) {
                // A null result leaves the live row and its divider with the visibility set by the
                // layout.
                if (data != null) {
                    if (data.valid) {
                        liveView.setVisibility(View.VISIBLE);
                        findViewById(R.id.live_line).setVisibility(View.VISIBLE);
                    } else {
                        liveView.setVisibility(View.GONE);
                        findViewById(R.id.live_line).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_update:
                DialogUtils.showDoubleButtonDialog(this, null, "发现新版本", "立即下载", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VersionUtils.startDownload(getApplicationContext(), mInstallUrl);
                            }
                        }, null);
                break;
            case R.id.layout_clear_cache:
                // An empty cache only shows a toast; while a clear is running, taps are ignored
                // without any message.
                if (mEmptyCache) {
                    ToastUtils.showMessage(this, "缓存已经为空！");
                } else if (mIsClearing == false) {
                    mIsClearing = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The worker clears the cache, then calls getCacheSize, which starts
                            // its own thread to recompute the size, update the label and reset the
                            // mEmptyCache flag.
                            CacheUtils.cleanApplicationCache(getApplicationContext());
                            getCacheSize();
                            // The flag is released before the completion toast is posted, so
                            // another clear may start as soon as this thread finishes.
                            mIsClearing = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showMessage(SettingActivity.this, "清理完成");
                                }
                            });
                        }
                    }).start();
                }
                break;
            case R.id.layout_live_video:
                enterLive();
                break;
            case R.id.tv_left_drawer:
                finish();
                break;
            default:
                break;
        }
    }

    private void enterLive() {
        // A missing user_id preference reads as the default "" and counts as not logged in, so a
        // tip is shown instead of opening LiveEnterActivity.
        if (SharedPreferencesUtils.getString(this, "user_id", "").equals("")) {
            ToastUtils.showMessage(this, R.string.live_login_tip, Toast.LENGTH_LONG);
        } else {
            goActivity(LiveEnterActivity.class);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved before the service is switched, so the switch shows the same state the next time
        // this screen opens.
        SharedPreferencesUtils.putBoolean(this, "push", isChecked);
        openOrClosePush(isChecked);
    }

    private void openOrClosePush(boolean isChecked) {
        if (isChecked) {
            KzPush.resumePush();
        } else {
            KzPush.pausePush();
        }
    }

    private void getCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCacheSize = CacheUtils.getCacheSize(SettingActivity.this);
                // Only the exact string "0KB" marks the cache as empty; any other text keeps
                // clearing enabled.
                if (mCacheSize.equals("0KB")) {
                    mEmptyCache = true;
                } else {
                    mEmptyCache = false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text is applied on the UI thread because views must not be updated
                        // from this worker thread.
                        mCacheSizeTextView.setText(mCacheSize);
                    }
                });
            }
        }).start();
    }
}
