/*
 * Gathers share content and opens the share flow with a share config that is cached on disk and
 * refreshed from the server. Content set through the SDK comes first. Otherwise the page's
 * JavaScript share info is used, and if that is missing, the title and URL taken from the page.
 * Each share goes through shareWithContent, which shares at once with a cached config and always
 * fetches a fresh one. The fresh config shares only when there was no cached config, and it then
 * replaces the cached one in memory and on disk.
 */
package com.sohu.kuaizhan.wrapper.plugins.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;
import com.sohu.kuaizhan.wrapper.share.ShareConfig;
import com.sohu.kuaizhan.wrapper.share.ShareContent;
import com.sohu.kuaizhan.wrapper.share.ShareUtils;
import com.sohu.kuaizhan.wrapper.utils.ACache;

import java.io.File;

import okhttp3.ResponseBody;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 分享实例
 */
public class KZShare {

    /**
     * Cache subfolder under the activity's cache dir, holding the saved share config.
     */
    private final File mShareCacheDir;
    /**
     * Loaded from disk in the constructor and replaced after each successful fetch; null until one
     * of the two succeeds.
     */
    private ShareConfig mShareConfig; //分享配置
    /**
     * Content set by shareFromSdk; while set, it takes the place of any page content until
     * resetSdkShare clears it.
     */
    private ShareContent mKZSdkShareContent;

    private CordovaWebView mAppView;
    private Activity mActivity;

    /**
     * Bound to the main looper so that sharing, which opens UI, runs on the UI thread even when it
     * starts from a callback.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static final String SHARE_DIR = "share";
    private static final String KEY_SHARE_CONF = "share_conf";

    private KZShare(CordovaWebView appView, Activity activity){
        mAppView = appView;
        mActivity = activity;

        mShareCacheDir = new File( mActivity.getCacheDir().getAbsolutePath()
                + File.separator
                + SHARE_DIR);
        //分享配置读取
        try {
            // A missing entry or bad JSON leaves the config null, so the first share waits for the
            // network fetch.
            JSONObject obj = ACache.get(mShareCacheDir).getAsJSONObject(KEY_SHARE_CONF);
            if (obj != null) {
                mShareConfig = ShareConfig.fromJson(obj);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * 静态工厂，创建KZShare实例
     * @param appView 创建实例的WebView
     * @param activity 创建实例的Activity
     * @return new KZShare 实例
     */
    public static KZShare create(CordovaWebView appView, Activity activity){
        return new KZShare(appView, activity);
    }

    /**
     * Always stores the content; it is shared at once only when resumable is true, otherwise a
     * later share() call uses it.
     */
    public void shareFromSdk(String img, String title, String description, String url, boolean resumable){
        mKZSdkShareContent =
                new ShareContent.Builder()
                        .setTitle(title)
                        .setDescription(description)
                        .setUrl(url)
                        .setImage(img)
                        .build();
        if (resumable){
            share();
        }
    }

    public void share(){
        // SDK content skips the JavaScript lookup entirely.
        if (mKZSdkShareContent != null){
            shareWithContent(mKZSdkShareContent);
            return;
        }

        // Asks the page for its share info; the callback receives the JavaScript result as a JSON
        // string.
        mAppView.evaluateJavascript("SOHUZ.api.share_info()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String shareInfo) {
                //没有shareinfo，则分别抓取
                if (shareInfo == null || shareInfo.equals("null")) {
                    shareFromPageGrab();
                    return;
                }

                Gson gson = new Gson();
                final ShareContent shareContent = gson.fromJson(shareInfo, ShareContent.class);
                String currentUrl = KZShare.this.mAppView.getUrl();
                // An empty URL falls back to the web view's current URL and then to the home page;
                // an empty title falls back to the page title.
                if (TextUtils.isEmpty(shareContent.url)) {
                    if (!TextUtils.isEmpty(currentUrl)) {
                        shareContent.url = currentUrl;
                    } else {
                        shareContent.url = KZApplication.getInstance().getHomePage(false);
                    }
                }
                if (TextUtils.isEmpty(shareContent.title)) {
                    shareContent.title = KZShare.this.mAppView.getTitle();
                }

                // Posted to the main handler so the share UI opens on the UI thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KZShare.this.shareWithContent(shareContent);
                    }
                });
            }
        });
    }

    /**
     * Used when the page gives no share info: the description repeats the title, empty values
     * become empty strings, and there is no image.
     */
    public void shareFromPageGrab(){
        String title = mAppView.getTitle();
        if (TextUtils.isEmpty(title))title = "";

        String desc = title;

        String url = mAppView.getUrl();
        if (TextUtils.isEmpty(url)) url = "";

        final ShareContent shareContent = new ShareContent.Builder()
                .setTitle(title)
                .setDescription(desc)
                .setUrl(url)
                .setImage(null)
                .build();

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                shareWithContent(shareContent);
            }
        });
    }

    /**
     * Clears the SDK content so the next share() reads from the page again.
     */
    public void resetSdkShare(){
        mKZSdkShareContent = null;
    }

    /**
     * A cached config shares right away and the fetch below only refreshes it. Without one, the
     * share waits for the fetch, and if the fetch fails or returns null, nothing is shared.
     */
    private void shareWithContent(@NonNull  final ShareContent shareContent) {
        if (mShareConfig != null) {
            doShare(mShareConfig, shareContent);
        }

        ApplicationService applicationService;
        applicationService = FSApi.getHttpClient().getService(ApplicationService.class);

        String siteId = KZApplication.getInstance().getSiteId();
        Call<ShareConfig> call = applicationService.getShareConfig(siteId, "all");
        call.enqueue(new ResultCallback<ShareConfig>() {
            @Override
            public void onSuccess(ShareConfig data) {
                if (data != null) {
                    // Checks the field before it is overwritten below, so content already shared
                    // with the cached config is not shared a second time.
                    if (KZShare.this.mShareConfig == null) {
                        doShare(data, shareContent);
                    }

                    // Kept in memory and written to the disk cache, so later shares and new
                    // instances start from this config; a serialisation error only skips the disk
                    // write.
                    KZShare.this.mShareConfig = data;
                    try {
                        ACache.get(KZShare.this.mShareCacheDir).put(KEY_SHARE_CONF,
                                ShareConfig.toJson(KZShare.this.mShareConfig));
                    } catch (JSONException ignored) {
                    }
                }
            }

            @Override
            protected void onRequestFailure(Throwable t) {
                super.onRequestFailure(t);
            }

            @Override
            protected void onResponseFailure(ResponseBody errorBody) {
                super.onResponseFailure(errorBody);
            }
        });
    }

    /**
     * Passes the activity, config and content to ShareUtils, which presents the share.
     */
    private void doShare(@NonNull ShareConfig shareConfig, @NonNull ShareContent shareContent) {

        ShareUtils.share(mActivity, shareConfig, shareContent);
    }

}
