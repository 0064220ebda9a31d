/*
 * Reads the site settings from the raw site.json resource at startup, then starts the chat and
 * push SDKs and fetches the loading-animation settings. The single instance is kept in a static
 * field and is the shared holder of app-wide state: screen size, theme and text colours, cookie,
 * icon typeface and the parsed SiteInfo, which other classes read and write directly. The host()
 * helper rewrites every URL taken from site.json, so a kz.server system property points the whole
 * app at another server. getHomePage and the version and token getters answer from that state,
 * from the package manager and from shared preferences.
 */
package com.sohu.kuaizhan.wrapper;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.sohu.kuaizhan.wrapper.sdk.model.SiteInfo;
import com.sohu.kuaizhan.wrapper.utils.LoadingUtils;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;
import com.sohu.kzpush.api.KzPush;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 应用: 读取打包在 res/raw/site.json 中的站点设置, 初始化聊天与推送SDK, 获取加载动画配置
 */
public class KZApplication extends Application {

    //图标字体, 服务器字体未下载时使用
    private static final String ICON_FONT = "fonts/iconfont.ttf";

    /**
     * Set in onCreate before anything else runs, so getInstance() is non-null for any code reached
     * from later steps of onCreate or afterwards.
     */
    private static KZApplication sInstance;

    /**
     * Pixel size from the display metrics; ImageLoader uses these as the fallback and full-screen
     * decode sizes.
     */
    public int mScreenWidth;
    public int mScreenHeight;
    //主题色, 导航数据到达后由BaseNaviActivity改写
    public int mThemeColor = Color.parseColor("#3c3c3c");
    public int mTextColor = Color.parseColor("#fafafa");
    public String mSiteLogoUrl;
    //当前页面的Cookie
    public String mCookie;
    /**
     * Filled by Gson from the same site.json text as the three private fields below, so both views
     * of the file always come from one read.
     */
    public SiteInfo mSiteInfo;
    public Typeface mIconTypeFace;

    private String mSiteId;
    private String mAppName;
    private String mJsVersion;

    public static KZApplication getInstance() {
        return sInstance;
    }

    /**
     * 设置了系统属性 kz.server (如 "127.0.0.1:8123") 时, 把主机或url中的主机换成它;
     * 未设置时原样返回
     */
    public static String host(String host) {
        String server = System.getProperty("kz.server");
        if (TextUtils.isEmpty(server) || host == null) {
            return host;
        }
        int start = host.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = host.indexOf('/', start);
        return host.substring(0, start) + server + (end < 0 ? "" : host.substring(end));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        // Must run before the SDK setup below and before any caller needs getHomePage or SiteInfo;
        // a bad file stops the app here.
        loadSiteSettings();
        mIconTypeFace = Typeface.createFromAsset(getAssets(), ICON_FONT);

        EMClient.getInstance().init(this, new EMOptions());
        KzPush.init(this);
        // The "push" preference defaults to true, so push is paused only when false has been
        // stored; init must come first for the pause to apply.
        if (!SharedPreferencesUtils.getBoolean(this, "push", true)) {
            KzPush.pausePush();
        }
        LoadingUtils.fetchLoadingInfo();
    }

    private void loadSiteSettings() {
        InputStream in = getResources().openRawResource(R.raw.site);
        try {
            // The "\A" delimiter makes Scanner return the whole stream as one token; an empty
            // resource would make next() throw.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JSONObject settings = new JSONObject(json);
            mSiteId = settings.getString("siteId");
            mAppName = settings.getString("appName");
            mJsVersion = settings.getString("jsVersion");
            mSiteInfo = new Gson().fromJson(json, SiteInfo.class);
            mSiteInfo.siteUrl = host(mSiteInfo.siteUrl);
            mSiteInfo.privateSiteUrl = host(mSiteInfo.privateSiteUrl);
            mSiteInfo.kzAd = host(mSiteInfo.kzAd);
            mSiteInfo.logo = host(mSiteInfo.logo);
        } catch (JSONException e) {
            // Missing siteId, appName or jsVersion is turned into an unchecked exception, so
            // startup fails instead of running with null settings.
            throw new IllegalStateException("res/raw/site.json", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public String getSiteId() {
        return mSiteId;
    }

    public String getAppname() {
        return mAppName;
    }

    public String getJsVersion() {
        return mJsVersion;
    }

    /**
     * 站点首页
     *
     * @param privateDomain 为true且站点有私有域名时用私有域名
     */
    public String getHomePage(boolean privateDomain) {
        // An empty or null private URL falls back to the public site URL even when privateDomain
        // is true.
        if (privateDomain && !TextUtils.isEmpty(mSiteInfo.privateSiteUrl)) {
            return mSiteInfo.privateSiteUrl;
        }
        return mSiteInfo.siteUrl;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Returns 0, and getVersionName returns "", when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d(e.toString());
            return null;
        }
    }

    /**
     * 登录后保存的access_token
     */
    public String getAccontRequestToken() {
        // Empty string when no token has been saved, so callers test for emptiness, not null.
        return SharedPreferencesUtils.getString(this, "access_token", "");
    }
}
