/*
 * Shows a network video page in a WebView of the smtt SDK, created in code with JavaScript and DOM
 * storage on. The URL comes from the "video_url" extra. The activity's lifecycle calls are
 * forwarded to the WebView so playback pauses and resumes with the screen.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 在网页中播放网络视频，地址为"video_url"
 */
public class PlayWebVideoActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets the page start playback without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // 播放页内的跳转留在本页
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.loadUrl(getIntent().getStringExtra("video_url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's media and timers while the activity is hidden; onResume restarts
        // them.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        mWebView.destroy();
        super.onDestroy();
    }
}
