/*
 * Drives the WeChat plugin calls a page makes through SdkPage and plays WeChat's side by starting
 * the wxapi entry activities with response bundles. The page picks up a login answer when it
 * resumes; the test then checks the cookie and the loaded URL. Logout and pay are checked through
 * the page's cookies, the web view's last URL and the started pay activity.
 */
package com.sohu.kuaizhan.wrapper.plugins.login;

import android.content.Intent;
import android.os.Bundle;

import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.activity.KZWebActivity;
import com.sohu.kuaizhan.wrapper.wxapi.WXEntryActivity;
import com.sohu.kuaizhan.wrapper.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.smtt.sdk.CookieManager;

import org.apache.cordova.plugins.sdk.SdkPage;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login, logout and pay as the pages call them; WeChat's answers arrive through wxapi. */
@RunWith(RobolectricTestRunner.class)
public class WeiXinTest {
    @BeforeClass
    public static void startServer() {
        TestSite.server();
    }

    private SdkPage mPage;

    @Before
    public void open() throws Exception {
        // WeiXin keeps one instance for the process; each test starts a new application
        Field instance = WeiXin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        mPage = new SdkPage();
    }

    @After
    public void close() {
        // Tears down the page's activity so the next test starts a new one.
        mPage.controller.pause().stop().destroy();
    }

    /** WeChat's answer to the sign-in, as it reaches the app. */
    private static WXEntryActivity answerLogin(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        // The response goes through toBundle into the intent extras, the form the WeChat SDK
        // delivers.
        resp.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private String login(String redirect) throws Exception {
        // The redirect is URL-encoded inside the JSON argument; the plain form is returned to
        // compare with the loaded URL.
        mPage.call("weixin_login", "{\"appid\":\"wx5f1a\",\"redirect\":\"" + URLEncoder.encode(redirect, "utf-8") + "\"}");
        return redirect;
    }

    private String loadedUrl() {
        return shadowOf(mPage.webView).getLastLoadedUrl();
    }

    @Test
    public void weixinLoginSetsTheSitesTokenCookieAndLoadsTheRedirect() throws Exception {
        String redirect = login(mPage.home + "me");
        // The entry activity finishes itself once it has passed on the answer.
        assertTrue(answerLogin(BaseResp.ErrCode.ERR_OK, "wx-code-1").isFinishing());
        // Pausing and resuming the page lets it act on the pending login answer.
        mPage.controller.pause().resume();
        TestSite.idleUntil(() -> redirect.equals(loadedUrl()));

        String cookie = CookieManager.getInstance().getCookie(mPage.home);
        assertTrue(cookie, cookie.contains("access_token="));
        // the server knows the token: it is the WeChat user's
        HttpURLConnection me = (HttpURLConnection) new URL(mPage.home + "club/apiv1/me").openConnection();
        me.setRequestProperty("Cookie", cookie);
        try (InputStream in = me.getInputStream()) {
            // The \A delimiter makes Scanner read the whole body as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("微信用户"));
        }
    }

    @Test
    public void aCancelledWeixinLoginChangesNothing() throws Exception {
        String home = loadedUrl();
        login(mPage.home + "me");
        // -2 is the SDK's user-cancel code and comes with no auth code; afterwards no cookie is
        // set and the page stays on its first URL.
        answerLogin(-2, null);
        mPage.controller.pause().resume();
        assertNull(CookieManager.getInstance().getCookie(mPage.home));
        assertEquals(home, loadedUrl());
    }

    @Test
    public void logoutClearsTheCookiesAndLoadsTheRedirect() {
        mPage.logIn();
        KZWebActivity.isLogin = true;
        String redirect = System.getProperty("kz.server") + "/bye";
        mPage.call("logout", "{\"redirect\":\"" + redirect + "\"}");
        assertNull(CookieManager.getInstance().getCookie(mPage.home));
        assertFalse(KZWebActivity.isLogin);
        assertEquals("http://" + redirect, loadedUrl());
    }

    @Test
    public void weixinPayIsAnsweredUnpaid() {
        mPage.call("weiXin_pay", "{\"appid\":\"wx5f1a\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx20161110\","
                + "\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":1478740000,\"sign\":\"C380BEC2BFD727A4\"}");
        // The pay call at once starts WXPayEntryActivity with an answer bundle; its prepay id
        // matches the request and its code is not success.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        PayResp resp = new PayResp();
        resp.fromBundle(answer.getExtras());
        assertEquals("wx20161110", resp.prepayId);
        assertNotEquals(BaseResp.ErrCode.ERR_OK, resp.errCode);
        // The pay entry activity also finishes at once after handling the answer.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
    }
}
