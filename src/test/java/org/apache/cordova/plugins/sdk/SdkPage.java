package org.apache.cordova.plugins.sdk;

import android.content.Intent;
import android.webkit.WebView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.x5.TestPage;
import com.sohu.kuaizhan.wrapper.x5.X5WebViewEngine;
import com.tencent.smtt.sdk.CookieManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen showing the site's home page, called by the page's JavaScript through the
 * Cordova bridge (cordova.exec(ok, err, "KZSdk", action, [params])).
 */
public class SdkPage {
    public static final String TOKEN = "9f0c3b7e2d4a4c1e8b5a6d7f00010001";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView webView;
    public final String home;
    private int mCalls;

    public SdkPage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestPage page = new TestPage(activity);
        webView = page.view;
        home = KZApplication.getInstance().getHomePage(false);
        TestSite.idleUntil(() -> webView.getUrl() != null);
        // the page has started loading: its script may call the bridge
        page.start(webView.getUrl());
    }

    public SdkPage logIn() {
        CookieManager.getInstance().setCookie(home, "access_token=" + TOKEN);
        return this;
    }

    /** Calls action with params (a JSON object) as the page does; returns the callback id. */
    public String call(String action, String params) {
        String callbackId = "KZSdk" + (++mCalls);
        Object bridge = shadowOf(webView).getJavascriptInterface(X5WebViewEngine.BRIDGE_NAME);
        ((X5WebViewEngine.Bridge) bridge).exec("KZSdk", action, callbackId, "[" + params + "]");
        TestPage.idle();
        return callbackId;
    }

    /** The script last run in the page for callbackId, or null. */
    public String answer(String callbackId) {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return js != null && js.contains("\"" + callbackId + "\"") ? js : null;
    }

    public String awaitAnswer(String callbackId) {
        TestSite.idleUntil(() -> answer(callbackId) != null);
        return answer(callbackId);
    }

    public Intent nextStartedForResult() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    public void result(Intent started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started, resultCode, data);
        TestPage.idle();
    }
}
