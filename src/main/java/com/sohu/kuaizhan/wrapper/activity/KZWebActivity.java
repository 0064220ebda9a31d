/*
 * Hosts a Cordova web view inside the navigation shell it inherits from BaseNaviActivity, and
 * turns the web engine's page events into native UI: a loading dialog, pull-to-refresh, a
 * network-error page, the toolbar title, the bottom navigation and the ad. onCreate reads
 * config.xml, builds the Cordova interface, creates the error view and the loading dialog, and
 * then calls init(), which builds the web view and puts it in the swipe container. Page events
 * arrive in onMessage, which keeps mPageType, mLoadingUrl, mRegisterUrlFlag and mGoBackFlag in
 * step from page start to page finish. After each finished page the login cookie decides whether
 * the user is registered or unregistered for push. The class also answers the KZAppApi calls that
 * pages make (login, logout, share, community navigation) and the toolbar's native menu.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.avos.avoscloud.AVObject;
import com.hyphenate.chat.EMClient;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenu;
import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenuItem;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.module.NaviData;
import com.sohu.kuaizhan.wrapper.navi.module.NaviInfo;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuConstants;
import com.sohu.kuaizhan.wrapper.navi.typeface.TypeFaceManager;
import com.sohu.kuaizhan.wrapper.plugins.login.WeiXin;
import com.sohu.kuaizhan.wrapper.plugins.share.KZShare;
import com.sohu.kuaizhan.wrapper.plugins.toolbar.KZToolBar;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.ClubApi;
import com.sohu.kuaizhan.wrapper.sdk.model.UserInfo;
import com.sohu.kuaizhan.wrapper.sdk.service.ClubService;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.LoadingUtils;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kuaizhan.wrapper.utils.SystemUtils;
import com.sohu.kuaizhan.wrapper.utils.ViewUtils;
import com.sohu.kuaizhan.wrapper.widget.SwipeRefresh;
import com.sohu.kuaizhan.wrapper.x5.X5WebView;
import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.utils.StringUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.ProgressChangedListener;
import org.apache.cordova.plugins.sdk.KZAppApi;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class KZWebActivity extends BaseNaviActivity implements KZAppApi, KZToolBar.KZToolBarEventHandler {
    public static String TAG = KZWebActivity.class.getSimpleName();
    /**
     * Log tag used by the push-registration logging in registerUserId.
     */
    public static final String PUSH_TAG = "mqtt";

    // Cordova Interface & View
    protected CordovaInterfaceImpl cordovaInterface;
    /**
     * The current Cordova web view. init() replaces it, so code reads the field each time instead
     * of keeping its own reference.
     */
    protected CordovaWebView appView;

    // Added to run in Main Thread
    static Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Preferences from config.xml with the launch intent's extras attached in loadConfig. init,
     * loadUrl and reload read DefaultVolumeStream and KeepRunning from them.
     */
    protected CordovaPreferences  preferences;
    /**
     * Plugin entries parsed from config.xml and passed to appView.init the first time a view is
     * initialized.
     */
    protected ArrayList<PluginEntry> pluginEntries;

    //导航
    private volatile int mPageType;
    /**
     * mPageType holds one of these two values. PAGE_HOME makes onBackPressed show the exit dialog
     * instead of walking the history.
     */
    private static final int PAGE_HOME = 1;
    private static final int PAGE_OTHER = 2;

    //来源
    protected int mSource = SOURCE_NORMAL;
    /**
     * Any value other than SOURCE_NORMAL makes the next back press load the home page and set the
     * source back to normal.
     */
    protected static final int SOURCE_PUSH = 0;
    protected static final int SOURCE_AD = 1;
    protected static final int SOURCE_NORMAL = 2;

    /**
     * While true, the placeholder image covers the first page and no loading dialog is shown. The
     * first progress above 25, a load error or a finished page clears it.
     */
    protected boolean mFirstShowPage = false;
    /**
     * Static, so it is shared by all instances. It becomes true once the server returns a
     * non-empty user id, and onReceivedTitle then sends a login page to the home page.
     */
    public static boolean isLogin = false;

    // Keep app running when pause is received. (default = true)
    // If true, then the JavaScript and native code continue to run in the background
    // when another application (activity) is started.
    boolean keepRunning = true;

    // 网络错误时的页面
    View mNetErrorBackView;

    // 分享模块
    KZShare mKZShare;

    /**
     * Time of the last onPageStarted, used in onPageFinished to compute how long the page took to
     * open.
     */
    private long mStartTime;
    /**
     * True while the current URL contains "login?", as set in onReceivedTitle.
     */
    private boolean isLoginPage = false;

    /**
     * Set when onBackPressed walks back in history. While set, timing uploads are skipped. The
     * first finished page with a URL different from mGoBackUrl clears it and refreshes the
     * navigation, the ad and the top bar.
     */
    private boolean mGoBackFlag = false;
    /**
     * Set by onNavigationAttempt when the pending app-initiated load targets a main URL.
     * onReceivedTitle uses it to call registerUrl, and errors and finished pages clear it.
     */
    private boolean mRegisterUrlFlag = false;
    /**
     * URL last passed to loadUrl. It is empty when no app-initiated load is pending, and
     * onPageFinished uses it as the PageUrl when the view has no URL yet.
     */
    private String mLoadingUrl = "";
    /**
     * URL being left by a back navigation, compared with the landing URL in onPageFinished.
     */
    private String mGoBackUrl = "";

    /**
     * Shown and dismissed only through runnables posted to the main handler.
     */
    private Dialog mLoadingDialog;

    /**
     * Ensures requestTopBarInfo has at most one navigation request in flight. Every callback
     * outcome clears it.
     */
    private boolean mHasRequested = false;

    /**
     * The order matters: loadConfig must fill preferences and pluginEntries before the Cordova
     * interface and init use them, and createViews must run before init builds the view that goes
     * into mSwipe.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.i(TAG, "Apache Cordova native platform version 4.1.1 is starting");

        loadConfig();

        this.cordovaInterface = makeCordovaInterface();
        if (savedInstanceState != null) {
            // Restores the Cordova state saved in onSaveInstanceState when the activity is
            // recreated.
            this.cordovaInterface.restoreInstanceState(savedInstanceState);
        }

        createViews();

        init();
    }


    /**
     * 初始化一些公用的东西
     *
     */
    protected void init() {

        // 初始化 appView
        if (appView != null) {
            // When init runs with an existing view, that view is destroyed and detached from
            // mSwipe first, so the container holds only one web view.
            appView.handleDestroy();
            mSwipe.removeView(appView.getView());
            appView = null;
        }

        try {
            appView = makeWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A view built by the default makeWebView is new and needs the plugins and preferences. A
        // subclass factory may return a view that is already initialized.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }


        appView.getView().setId(R.id.cordova_id);
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The web view becomes both the target and the child of the swipe container.
        // Pull-to-refresh starts disabled.
        mSwipe.setTarget(appView.getView());
        mSwipe.addView(appView.getView());
        mSwipe.setEnabled(false);

        // The share helper is bound to this particular view, so it is recreated whenever init
        // replaces appView.
        mKZShare = KZShare.create(appView, this);

        this.cordovaInterface.onCordovaInit(appView.getPluginManager());

        // Wire the hardware volume controls to control media if desired.
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        // The comparison ignores case, so "Media" also routes the volume keys to the music stream.
        // An empty or other value keeps the default stream.
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        // The listener fires at every progress step, and only values above 25 act. For example,
        // progress 10 does nothing. Progress 30 on the first page fades the placeholder over 500
        // ms and hides it when the fade ends. On later pages it dismisses the loading dialog
        // before the page has fully finished.
        appView.getEngine().setProgressChangedListener(new ProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (progress > 25) {
                    if (mFirstShowPage) {
                        mFirstShowPage = false;
                        mPlaceHolderImageView.animate().alphaBy(1).alpha(0).setDuration(500).setInterpolator(
                                new AccelerateDecelerateInterpolator()).setListener(
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mPlaceHolderImageView.setVisibility(View.GONE);
                                    }
                                }
                        );

                    } else {
                        dismissLoading();
                    }
                }
            }
        });
    }

    /**
     * Parses config.xml and attaches the intent extras to the preferences as a bundle. It also
     * stores the parser in the static Config.parser so other Cordova code can read the same
     * configuration.
     */
    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        pluginEntries = parser.getPluginEntries();
        Config.parser = parser;
    }

    protected void createViews() {
        // Tapping the error view reloads the home page only when the network is connected.
        // Otherwise the tap does nothing.
        mNetErrorBackView = NetworkUtils.getNetUnavilableView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected()) {
                    loadHomePage();
                }
            }
        });
        mMainView.addView(mNetErrorBackView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mLoadingDialog = LoadingUtils.createRefreshDialog(this, true);

        // A pull-to-refresh goes through reload(), which also hides the error page and can rebuild
        // a missing view.
        mSwipe.setOnRefreshListener(new SwipeRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    /**
     * Create a new web view.
     */
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    /**
     * Create a new web view engine.
     */
    protected CordovaWebViewEngine makeWebViewEngine() {
        return CordovaWebViewImpl.createEngine(this, preferences);
    }

    /**
     * Create the CordovaInterface implementation for the activity.
     */
    protected CordovaInterfaceImpl makeCordovaInterface() {
        // Every onMessage from Cordova is forwarded to this activity's onMessage. This is the path
        // by which page lifecycle events reach the native UI.
        return new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return KZWebActivity.this.onMessage(id, data);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.d(TAG, "Paused the activity.");
        // onPause we pause tasks that aren't task oriented
        // such as animations or gps in this case
        // At this time we take actions to save state

        if (this.appView != null) {
            // If there is an activity that started for result and main activity is waiting for callback
            // result, we shoudn't stop WebView Javascript timers, as activity for result might be using them
            boolean keepRunning = this.keepRunning || this.cordovaInterface.activityResultCallback != null;
            // The local variable hides the field, so the pause decision also counts a pending
            // activity-result callback without changing the stored preference.
            this.appView.handlePause(keepRunning);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.d(TAG, "Resumed the activity.");
        if (this.appView == null) {
            return;
        }
        // Force window to have focus, so application always
        // receive user input.
        this.getWindow().getDecorView().requestFocus();
        this.appView.handleResume(this.keepRunning);

        // When a pending WeiXin login response exists, it is copied into a Bundle and handed to
        // WeiXin together with the web view, so the page receives the result on resume.
        SendAuth.Resp wxAuthResp = WeiXin.getWXAuthResp();
        if (wxAuthResp != null) {
            LogUtils.d("        //wx auth resp su");
            Bundle resp = new Bundle();
            wxAuthResp.toBundle(resp);
            WeiXin.onWXAuthResult(appView, resp);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.d(TAG, "Stopped the activity.");
        if (this.appView == null) {
            return;
        }
        this.appView.handleStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.d(TAG, "Started the activity.");
        if (this.appView == null) {
            return;
        }
        this.appView.handleStart();
    }

    @Override
    public void onDestroy() {
        LOG.d(TAG, "CordovaActivity.onDestroy()");
        super.onDestroy();

        if (this.appView != null) {
            // The view is destroyed after the base class's teardown. It is skipped if init never
            // produced one.
            appView.handleDestroy();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Capture requestCode here so that it is captured in the setActivityResultCallback() case.
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Passing isHome true clears the engine history before loading, so the home page starts a
     * fresh back stack.
     */
    public void loadHomePage() {
        loadUrl(KZApplication.getInstance().getHomePage(false), true);
    }

    // router
    public void loadUrl(String url, boolean isHome) {
        // Only the "http" prefix is checked, so an "https" URL passes. A value such as
        // "about:blank" loads the home page instead.
        if (!url.startsWith("http")) {
            loadHomePage();
        } else {
            // Remembered so onNavigationAttempt can decide on registerUrl and onPageFinished can
            // report a URL before the view has one.
            mLoadingUrl = url;
            hideNetErrorBack();
            // KeepRunning is read again on each load, so onPause uses the current preference.
            this.keepRunning = preferences.getBoolean("KeepRunning", true);

            if (isHome) {
                this.appView.getEngine().clearHistory();
            }
            this.appView.loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    // 刷新界面
    public void reload() {
        hideNetErrorBack();
        if (this.appView == null) init();
        this.appView.reload();
        this.keepRunning = preferences.getBoolean("KeepRunning", true);
    }


    /**
     * Each event id is handled separately and the method always returns null. onPageStarted and
     * onReceivedTitle are checked first. After that, onReceivedError takes one branch, and
     * onPageFinished and onNavigationAttempt take the other.
     */
    public Object onMessage(String id, Object data) {
        // A new page is assumed not to be home until getPageType proves otherwise. The loading
        // dialog is skipped while the swipe indicator or the first-page placeholder already shows
        // progress.
        if ("onPageStarted".equals(id)) {
            mStartTime = System.currentTimeMillis();
            mPageType = PAGE_OTHER;
            if (!mSwipe.isRefreshing() && !mFirstShowPage) {
                showLoading();
            }

            requestTopBarInfo();
        }
        if ("onReceivedTitle".equals(id)) {
            // Gives a quick, URL-only page type. The JavaScript check in onPageFinished can
            // override it.
            getPageType(false);
            // Pairs the URL the view actually shows with the URL the app asked for, for example
            // after a redirect. The flag and the pending URL are then cleared so this happens once
            // per load.
            if (mRegisterUrlFlag) {
                registerUrl(appView.getUrl(), mLoadingUrl);
            }
            mRegisterUrlFlag = false;
            mLoadingUrl = "";

            if (appView.getUrl().contains("login?")) {//隐藏自定义的导航
                isLoginPage = true;
                // A user already known to be logged in is sent from the login page to the home
                // page.
                if (isLogin)
                    loadHomePage();
            } else {//显示自定义的导航
                isLoginPage = false;
            }

            handleNaviChange(appView.getUrl());
            handleBottomAd(KZApplication.getInstance().mSiteInfo, appView);

            // The payload is a JSON object with a "title" key. If the key is missing,
            // JSONException skips both the action-bar title and the top-bar text.
            JSONObject object = (JSONObject) data;
            try {
                setActionBarTitle(object.getString("title"));
                setTopBarText(appView.getTitle());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (id.equals("onReceivedError")) {
            // 或者网络错误，加载空白页
            JSONObject obj = (JSONObject) data;
            try {
                // The payload carries the engine's errorCode. Unsupported-scheme errors and a
                // payload without an errorCode are ignored, so the current page stays as it is.
                int errorCode = obj.getInt("errorCode");
                if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            // Stops whichever progress indicator is showing, then shows the error page and stops
            // the broken load. Clearing the pending-load state keeps a later title event from
            // registering this URL.
            if (mSwipe.isRefreshing()) {
                closeSwipeRefresh(false);
            } else {
                dismissLoading();
            }
            showNetErrorBack();
            appView.loadUrl("");
            appView.stopLoading();
            mLoadingUrl = "";
            mRegisterUrlFlag = false;

            // If the error happens on the first page, the placeholder is hidden at once so the
            // error page can be seen.
            if (mFirstShowPage) {
                mFirstShowPage = false;
                mPlaceHolderImageView.setVisibility(View.GONE);
            }
        } else {
            if ("onPageFinished".equals(id)) {
                long endTime = System.currentTimeMillis();
                // Elapsed time since onPageStarted. For example, a start at 1000 ms and a finish
                // at 2350 ms gives an openTime of 1350.
                long time = endTime - mStartTime;

                // One "PageTimeOld" record is saved in the background per finished page, but only
                // when the finish is not from a back navigation and the network is connected.
                if (!mGoBackFlag && NetworkUtils.isNetworkConnected()) {
                    AVObject avObject = new AVObject("PageTimeOld");
                    String networkType = SystemUtils.getNetworkType(this);

                    avObject.put("NetworkType", networkType);
                    avObject.put("openTime", time);
                    avObject.put("SystemVersion", Build.VERSION.SDK_INT);

                    String url = TextUtils.isEmpty(appView.getUrl())
                            ? mLoadingUrl : appView.getUrl();
                    avObject.put("PageUrl", url);

                    avObject.saveInBackground();
                }

                // Asks the page itself whether it is the home page. The answer arrives
                // asynchronously and may change mPageType after this method returns.
                getPageType(true);

                setActionBarTitle(appView.getTitle());
                // Passing true marks a pull-to-refresh as successful.
                closeSwipeRefresh(true);
                dismissLoading();

                //如果用户登录杀掉app了，需要重新注册用户
                registerUserId();

                // If the landing URL equals the URL that was left, the flag stays set. Timing
                // uploads then stay suppressed until a page with a different URL finishes.
                if (mGoBackFlag && !TextUtils.equals(mGoBackUrl, appView.getUrl())) {
                    mGoBackFlag = false;
                    handleNaviChange(appView.getUrl());
                    handleBottomAd(KZApplication.getInstance().mSiteInfo, appView);
                    // 重新设置公共标题
                    setTopBarText(appView.getTitle());
                    mGoBackUrl = "";
                }

                mLoadingUrl = "";
                mRegisterUrlFlag = false;

                notifyUrl(appView.getUrl());

                if (mFirstShowPage) {
                    mFirstShowPage = false;
                    mPlaceHolderImageView.setVisibility(View.GONE);
                }
            }
            // The data here is the target URL string. A pending app load of a main URL arms the
            // registerUrl step in onReceivedTitle.
            if (id.equals("onNavigationAttempt")) {
                // 如果新的页面地址是http开头，则显示加载框
                mPageType = PAGE_OTHER;

                if (!TextUtils.isEmpty(mLoadingUrl)) {
                    if (isInMainUrl(mLoadingUrl)) {
                        mRegisterUrlFlag = true;
                    }
                }

                // The loading dialog appears only for targets starting with "http", and not while
                // the placeholder is still covering the first page.
                if (((String) data).startsWith("http") && !mFirstShowPage) {
                    showLoading();
                }
            }
        }

        return null;
    }

    /**
     * First compares the normalized current and home URLs, and any null counts as PAGE_OTHER. With
     * isRealPageType it also runs SOHUZ.api.page_info() in the page, and that asynchronous answer
     * decides the final type.
     */
    private void getPageType(boolean isRealPageType) {
        String currentUrl = StringUtils.handleUrl(appView.getUrl());
        String homeUrl = StringUtils.handleUrl(KZApplication.getInstance().getHomePage(false));
        if (currentUrl != null && homeUrl != null) {
            if (!currentUrl.equals(homeUrl)) {
                mPageType = PAGE_OTHER;
            } else {
                mPageType = PAGE_HOME;
            }
        } else {
            mPageType = PAGE_OTHER;
        }

        // 进一步判断是否是首页
        if (isRealPageType) {
            appView.getEngine().evaluateJavascript("SOHUZ.api.page_info()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // A null or literal "null" result counts as "not home" and goes
                            // through reset(), which also clears the share content the page
                            // supplied.
                            if (value != null && !value.equalsIgnoreCase("null")) {
                                try {
                                    JSONObject status = new JSONObject(value);
                                    LogUtils.d(value);
                                    String naviSiteName = "";

                                    if (mNaviData != null) {
                                        naviSiteName = mNaviData.siteName;
                                    }

                                    boolean is_index = status.getBoolean("is_index_page");
                                    int page_type = status.getInt("page_type");
                                    String site_url = status.getString("site_url");
                                    String siteName = status.getString("site_name");
                                    String home_url = StringUtils.handleUrl(site_url);
                                    String url = StringUtils.handleUrl(KZApplication.getInstance().getHomePage(false));

                                    // All conditions must hold. For example, is_index_page true
                                    // with page_type 0 still fails if the normalized site_url
                                    // differs from the app's home URL. When navigation data names
                                    // a site, site_name must match it too.
                                    boolean isIndex = is_index && page_type == 0 && home_url.equals(url);

                                    if (!TextUtils.isEmpty(naviSiteName)) {
                                        isIndex = isIndex && naviSiteName.equals(siteName);
                                    }

                                    if (isIndex) {
                                        mPageType = PAGE_HOME;

                                        String handledUrl = StringUtils.handleUrl(appView.getUrl());
                                        // The home page was reached under another URL, such as a
                                        // bottom-navigation item's URL. The first matching menu
                                        // item gets site_url as its jumpUrl, and notifyUrl is told
                                        // about it.
                                        if (!handledUrl.equals(home_url) && mNaviData != null) {   // 是首页且有底部导航，需要更换某一项的URL
                                            for (int i = 0; i < mNaviData.navaDataDetail.menuItemList.size(); i++) {
                                                MenuItem item = mNaviData.navaDataDetail.menuItemList.get(i);
                                                String itemUrl = StringUtils.handleUrl(item.jumpUrl);
                                                if (handledUrl.equals(itemUrl)) {
                                                    item.jumpUrl = site_url;

                                                    notifyUrl(site_url);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        reset();
                                    }
                                } catch (NullPointerException e) {
                                    mPageType = PAGE_OTHER;
                                } catch (JSONException e) {
                                    mPageType = PAGE_OTHER;
                                }
                            } else {
                                reset();
                            }
                        }
                    }
            );
        }
    }

    //显示错误页面
    private void showNetErrorBack() {
        // Posted to the main looper so it can be called from any thread. Pull-to-refresh is
        // disabled while the error page is up.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSwipe != null && mSwipe.isEnabled()) {
                    mSwipe.setEnabled(false);
                }

                if (!ViewUtils.getVisible(mNetErrorBackView)) {
                    ViewUtils.setVisible(mNetErrorBackView, true);
                }

            }
        });
    }

    //隐藏错误页面
    private void hideNetErrorBack() {
        // Unlike showNetErrorBack it changes the view directly, so it has to be called on the main
        // thread.
        if (ViewUtils.getVisible(mNetErrorBackView)) {
            ViewUtils.setVisible(mNetErrorBackView, false);
        }
    }

    private void showLoading() {
        mMainHandler.post(new Runnable() {
            public void run() {
                // The showing check runs inside the posted runnable, so several calls in a row
                // never show the dialog twice.
                if (mLoadingDialog != null && !mLoadingDialog.isShowing())
                    mLoadingDialog.show();
            }
        });
    }

    private void dismissLoading() {
        // The showing state is read on the calling thread, and only the dismiss itself is posted
        // to the main thread.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mMainHandler.post(new Runnable() {
                public void run() {
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    private void closeSwipeRefresh(boolean isSuccess) {
        // Does nothing unless a refresh is in progress. isSuccess is passed on to the indicator.
        if (mSwipe != null && mSwipe.isRefreshing()) {
            mSwipe.onRefreshingComplete(isSuccess);
        }
    }

    /*
     *
     * ------------- 下面是Cordova相关的方法 --------------------
     *
     */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cordova's state is written into the bundle before the base class saves its own.
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by the system when the device configuration changes while your activity is running.
     *
     * @param newConfig The new device configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (appView != null) {
            PluginManager pm = appView.getPluginManager();
            if (pm != null) {
                // Plugins are told about the configuration change. In navigation mode 0 the
                // toolbar's popup menu is also closed so it does not stay open across the change.
                pm.onConfigurationChanged(newConfig);
            }

            // 关闭菜单
            if (mCurrentNavi == 0) {
                if (mKZToolbar != null) {
                    mKZToolbar.dissmissPopMenu();
                }
            }
        }
    }

    @Override
    @Deprecated
    public void setActionBarTitle(String title) {
        // Only navigation mode 0 shows the title in the toolbar. Other modes ignore it.
        if (mCurrentNavi == 0) {
            mKZToolbar.setTitle(title);
        }
    }

    @Override
    public void wxLogin(String appID, String state) {
        // Both the app id and the state are required. If either is empty, no login starts.
        if (!TextUtils.isEmpty(appID) && !TextUtils.isEmpty(state)) {
            WeiXin weiXin = WeiXin.getInstance(appID, this);
            weiXin.login(state);
        }
    }

    @Override
    public void logout(String callback) {
        // Needs a view and a callback name, or the logout is skipped.
        if (appView != null && !TextUtils.isEmpty(callback)) {
            WeiXin.logout(appView, callback);
        }
    }

    public void share() {
        mKZShare.share();
    }

    @Override
    public void share(String title, String content, String imgUrl, String link, boolean nativeShare) {
        // shareFromSdk takes the image URL first, so the arguments are reordered here.
        mKZShare.shareFromSdk(imgUrl, title, content, link, nativeShare);
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void reset() {
        // Used for back navigation and when the page reports that it is not home. It discards any
        // share content a page supplied through the SDK.
        mPageType = PAGE_OTHER;
        mKZShare.resetSdkShare();
    }

    @Override
    public void disableRefresh() {
        if (mSwipe != null) {
            // Any running refresh is completed as successful before refresh is disabled, so the
            // indicator is not left spinning.
            mSwipe.onRefreshingComplete(true);
            mSwipe.setEnabled(false);
        }
    }

    /**
     * Callback from the last setCommNav call. onCommSearch sends it OK and onCommDrawer sends it
     * ERROR with an empty message, and both keep the callback so the page can receive many events
     * and tell them apart by status.
     */
    private CallbackContext mCallbackContext;

    @Override
    public void setCommNav(String title, int type, CallbackContext callbackContext) {
        this.mCallbackContext = callbackContext;
        // The community navigation is rebuilt only when mCurrentNavi is not already 8 for the
        // first type or 9 for the second. The title is updated in every case.
        if (type == COMM_FIRST_NAV && mCurrentNavi != 8) {
            reset(true);
            showCommunityNavi(type);
        } else if (type == COMM_SECOND_NAV && mCurrentNavi != 9) {
            reset(true);
            showCommunityNavi(type);
        }

        setCommunityNaviTitle(title);
    }

    @Override
    public void nativePost(int type, String forumId, String topicId, String parentId, String placeholder, CallbackContext callbackContext) {
        // Only type 1 opens PublishTopicActivity with the forum id. Other types do nothing.
        if (type == 1) { // 我要提问
            Intent intent = new Intent(this, PublishTopicActivity.class);
            intent.putExtra("forum_id", forumId);
            startActivity(intent);
        }
    }

    /**
     * Simulates a hardware back press by sending DOWN and then UP to the engine client. If the
     * engine does not consume the UP (null or false), the native back handling runs. Without an
     * engine client nothing happens.
     */
    public void goBack() {
        CordovaWebViewImpl webViewImpl = (CordovaWebViewImpl) appView;
        CordovaWebViewEngine.Client engineClient = webViewImpl.getEngineClient();

        if (engineClient != null) {
            engineClient.onDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Boolean ret = engineClient.onDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            if (ret == null || ret == false) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (this.appView != null) {
            // Forwarded so plugins can see intents delivered to this running activity.
            this.appView.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Lets the Cordova interface deliver the result to the plugin that started the activity.
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The menu key is consumed to show the exit dialog. All other keys use the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showExitDialog();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("back");
        super.onBackPressed();
        if (mBackEventHandled) {
            mBackEventHandled = false;
            return;
        }

        if (mPageType != PAGE_HOME && mMainMenuUrlList.contains(StringUtils.handleUrl(appView.getUrl()))) {
            loadHomePage();
            return;
        }

        if (mSource != SOURCE_NORMAL) {
            mSource = SOURCE_NORMAL;
            loadHomePage();
            return;
        }

        if (mPageType == PAGE_HOME) {
            showExitDialog();
            return;
        }

        if (appView.getEngine().canGoBack()) {
            // Records the URL being left so onPageFinished can tell when the back navigation has
            // landed on a different page.
            mGoBackFlag = true;
            mGoBackUrl = appView.getUrl();
            reset();
            appView.getEngine().goBack();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        // Confirming finishes the activity when the X5 view reports an extension. Otherwise it
        // kills the whole process. The cancel button has no listener.
        DialogUtils.showDoubleButtonDialog(this,
                "提示",
                "离开" + KZApplication.getInstance().getAppname(),
                "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        X5WebView x5WebView =
                                (X5WebView) appView.getView();
                        if (x5WebView.getX5WebViewExtension() != null) {
                            finish();
                        } else {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                },
                null);
    }

    //***********新push模块********************
    private void registerUserId() {
        // Reads the cookie for the current URL. An exception or an empty cookie ends the method
        // with no change to the login state.
        String cookie = "";
        try {
            cookie = appView.getCookieManager().getCookie(appView.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtil.isEmpty(cookie)) {
            return;
        }

        KZApplication.getInstance().mCookie = cookie;
        String accessToken = null;
        Log.d(PUSH_TAG, "Get from cookie");
        // Takes the first access_token value up to the next semicolon. For example, "a=1;
        // access_token=abc; b=2" gives "abc".
        Pattern p = Pattern.compile("access_token=([^;]*)");
        Matcher m = p.matcher(cookie);
        while (m.find()) {
            accessToken = m.group().replace("access_token=", "");
            break;
        }
        String accessTokenInStore = SharedPreferencesUtils.getString(this, "access_token", "");

        // The token is gone but one was stored, so this is treated as a logout: the stored token
        // is cleared, the stored user id is unregistered from push, and the avatar and the user
        // cookie are cleared.
        if (StringUtil.isEmpty(accessToken) && !StringUtil.isEmpty(accessTokenInStore)) {
            SharedPreferencesUtils.putString(this, "access_token", "");
            String user_id = SharedPreferencesUtils.getString(this, "user_id", "");
            unRegisterUserId(user_id);
            clearUserAvatar();
            mUserCookie = null;
        } else if (!StringUtil.isEmpty(accessToken) && !accessToken.equals(accessTokenInStore)) {
            SharedPreferencesUtils.putString(this, "access_token", accessToken);

            //下面验证token合法，然后绑定用户ID
            ClubService clubService = ClubApi.getHttpClient().getService(ClubService.class);
            Call<UserInfo> userIdCall = clubService.getUserId(accessToken);

            userIdCall.enqueue(new ResultCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo data) {
                    // Responses without a user id are ignored. An empty id is still registered,
                    // but isLogin stays false.
                    if (data == null || data.userDetail == null || data.userDetail.userId == null) {
                        return;
                    }

                    Log.d(PUSH_TAG, String.format("Get user_id=%s from server", data.userDetail.userId));
                    KZWebActivity.this.registerUserId(data.userDetail.userId);
                    if (!StringUtil.isEmpty(data.userDetail.userId)) {
                        isLogin = true;
                    }
                }
            });
        }

        // The user cookie is refreshed whenever a token is present, even when it did not change.
        if (!StringUtil.isEmpty(accessToken)) {
            //有token时更新cookie
            mUserCookie = cookie;
        }

    }

    /**
     * The id is stored before push registration, so it stays stored even if registration throws.
     * Failures are only logged.
     */
    private void registerUserId(String userId) {
        try {
            SharedPreferencesUtils.putString(this, "user_id", userId);
            KzPush.registerUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in order, and an exception stops the rest. A push failure, for example, leaves the
     * stored user id and the chat session in place.
     */
    private void unRegisterUserId(String userId) {
        try {
            KzPush.unRegisterUserId(userId);
            //logout
            SharedPreferencesUtils.putString(this, "user_id", "");
            SharedPreferencesUtils.putString(this, "key_live_user_mobile", null);

            //退出聊天账户
            EMClient.getInstance().logout(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //************新push模块******************

    @Override
    protected void onNeedLoad(String url) {
        loadUrl(url);
    }

    @Override
    protected void onNeedLoadHomeUrl() {
        loadHomePage();
    }

    @Override
    protected void onNeedRefresh() {
        // Reloads directly, without hiding the error page as reload() does.
        appView.reload();
    }

    @Override
    protected void onNeedShare() {
        share();
    }

    @Override
    protected void onNeedGoBack() {
        goBack();
    }

    @Override
    protected void onGoSetting() {
        startActivity(new Intent(KZWebActivity.this, SettingActivity.class));
    }

    /**
     * 社区导航 搜索
     */
    @Override
    protected void onCommSearch() {
        if (mCallbackContext != null) {
            // OK with keepCallback true marks a search event and keeps the same callback open for
            // later events.
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            mCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * 社区导航 开启抽屉
     */
    @Override
    protected void onCommDrawer() {
        if (mCallbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "");
            result.setKeepCallback(true);
            mCallbackContext.sendPluginResult(result);
        }
    }

    @Override
    protected void onInitToolBar() {
        // The toolbar gets this activity as its event handler before the native menu is attached.
        mKZToolbar.init(this);
        initMenu();
    }

    @Override
    protected void onUserLogin(String navigationUrl) {
        String url = "";
        // Avoids a double slash. For example, "site/" and "site" both give "site/auth/me".
        if (navigationUrl.endsWith("/")) {
            url = navigationUrl + "auth/me";
        } else {
            url = navigationUrl + "/auth/me";
        }
        loadUrl(url);
    }

    public String getUrl() {
        return this.appView.getUrl();
    }

    /**
     * Builds the native popup menu in the order home, refresh, share, settings. Clicks come back
     * through onNativePopMenuItemClicked.
     */
    @Deprecated
    private void initMenu() {
        KZPopMenu menu = new KZPopMenu();
        menu.menus = new ArrayList<>();

        KZPopMenuItem shareItem = new KZPopMenuItem();
        shareItem.id = PopupMenuConstants.ID_MENU_SHARE;
        shareItem.name = "分享页面";
        shareItem.iconRes = R.drawable.kz_sdk_menu_item_share;

        KZPopMenuItem refreshItem = new KZPopMenuItem();
        refreshItem.id = PopupMenuConstants.ID_MENU_REFRESH;
        refreshItem.name = "刷新页面";
        refreshItem.iconRes = R.drawable.kz_sdk_menu_item_refresh;

        KZPopMenuItem homeItem = new KZPopMenuItem();
        homeItem.id = PopupMenuConstants.ID_MENU_GO_HOME;
        homeItem.name = "回到首页";
        homeItem.iconRes = R.drawable.kz_sdk_menu_item_home;

        KZPopMenuItem settingItem = new KZPopMenuItem();
        settingItem.id = PopupMenuConstants.ID_MENU_SETTING;
        settingItem.name = getString(R.string.settings);
        settingItem.iconRes = R.drawable.ic_setting;

        menu.menus.add(homeItem);
        menu.menus.add(refreshItem);
        menu.menus.add(shareItem);
        menu.menus.add(settingItem);

        mKZToolbar.setNativePopMenu(menu.menus);
    }

    @Override
    public void onActionBack() {
        goBack();
    }

    @Override
    public void onNativePopMenuItemClicked(KZPopMenuItem item) {
        // Every id is compared against each constant in turn, and at most one branch matches a
        // given item.
        if (item.id.equals(PopupMenuConstants.ID_MENU_SHARE)) {
            share();
        }
        if (item.id.equals(PopupMenuConstants.ID_MENU_PERSONAL_CENTER)) {
            // Builds the same auth/me URL as onUserLogin, but from the app's home page.
            String home = KZApplication.getInstance().getHomePage(false);
            String url = "";
            if (home.endsWith("/")) {
                url = home + "auth/me";
            } else {
                url = home + "/auth/me";
            }
            LogUtils.d(url);
            loadUrl(url);
        }
        if (item.id.equals(PopupMenuConstants.ID_MENU_REFRESH)) {
            // Reloads directly, without hiding the error page as reload() does.
            appView.reload();
        }
        if (item.id.equals(PopupMenuConstants.ID_MENU_GO_HOME)) {
            loadHomePage();
        }
        if (item.id.equals(PopupMenuConstants.ID_MENU_SETTING)) {
            KZWebActivity.this.onGoSetting();
        }
    }

    private void handleNaviData(NaviData data) {

    }

    /**
     * Called on every page start. It requests navigation data only when none is loaded and no
     * request is in flight. A ret of 0 starts the font download and shows the new navigation,
     * while any other ret or a failure shows the old navigation. While mNaviData stays null, each
     * later page start tries again.
     */
    protected void requestTopBarInfo() {
        if (!mHasRequested && mNaviData == null) {
            mHasRequested = true;

            ClubService clubService = ClubApi.getHttpClient().getService(ClubService.class);
            Call<NaviInfo> naviCall = clubService.getNaviInfo(KZApplication.getInstance().getSiteId());

            naviCall.enqueue(new ResultCallback<NaviInfo>() {
                @Override
                public void onSuccess(NaviInfo data) {
                    //显示新的导航
                    if (data.ret == 0 && mNaviData == null) {
                        TypeFaceManager.getInstance().startDownload(data.data.fontUrl);
                        showNavi(data.data);

                        mHasRequested = false;
                    } else if (mNaviData == null) {
                        mHasRequested = false;
                        showOldNavi(null);
                    }
                }

                @Override
                protected void onRequestFailure(Throwable t) {
                    // Clears the guard so the next page start can retry, then falls back to the
                    // old navigation.
                    mHasRequested = false;
                    showOldNavi(null);
                }

                @Override
                protected void onResponseFailure(ResponseBody responseBody) {
                    mHasRequested = false;
                    showOldNavi(null);
                }
            });
        }
    }
}
