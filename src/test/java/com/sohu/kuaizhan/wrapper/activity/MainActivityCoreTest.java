/*
 * Covers the jobs of MainActivity that rely on the app core: notice, version check, push, user
 * binding, share and analytics. start() builds one activity per test and destroy() tears it down;
 * the push-to-another-site test starts none, so the controller can stay null. Most tests trigger
 * an asynchronous job and wait with TestSite.idleUntil, then check the effects these classes
 * record statically: dialogs, the KZ log, preferences, and the lists kept by the analytics,
 * storage and WeChat classes. The URLs they expect are built from BASE, the local server's
 * address.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.utils.ACache;
import com.sohu.kuaizhan.wrapper.utils.NoticeUtils;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;
import com.sohu.kuaizhan.wrapper.utils.VersionUtils;
import com.sohu.kzpush.api.KzPush;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the main screen that rest on the app core: notice, version check, push, user binding,
 * share, analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCoreTest {
    /**
     * The port is known only once the server is up, so BASE is filled here, before any test builds
     * a URL from it.
     */
    @BeforeClass
    public static void startSite() {
        // before the application starts, which reads the server setting
        BASE = "http://127.0.0.1:" + TestSite.server().getPort();
    }

    private static String BASE;
    /**
     * Fixed token set as the login cookie; the binding test expects it to be stored as is and to
     * map to the user id Kz10001Ab.
     */
    private static final String TOKEN = "9f0c3b7e2d4a4c1e8b5a6d7f00010001";

    /**
     * Stays null in a test that never calls start(), which is why destroy checks it.
     */
    private ActivityController<MainActivity> mController;

    private MainActivity start() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        return mController.get();
    }

    @After
    public void destroy() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /**
     * Returns the first dialog that is still showing and holds the given view, or null when there
     * is none.
     */
    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Matches by substring across every message logged under the KZ tag, so a part of a line such
     * as a path and its status is enough.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KZ")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aHomeStartShowsTheTimedNoticeOnceAndItsTapLoadsTheLink() {
        MainActivity activity = start();
        TestSite.idleUntil(() -> shownDialogWith(R.id.iv_notice) != null);
        // Once the notice has shown, its flag is cleared, so the same notice does not show again
        // on the next start.
        assertFalse(NoticeUtils.getIsShowNotice(activity));

        Dialog notice = shownDialogWith(R.id.iv_notice);
        notice.findViewById(R.id.iv_notice).performClick();
        assertFalse(notice.isShowing());
        // Tapping the notice image closes the dialog and loads its link into the web view.
        assertEquals(BASE + "/clubv2/forum/20001", activity.appView.getUrl());
    }

    @Test
    public void theStartCheckOffersTheNewVersionOncePerDay() {
        MainActivity activity = start();
        TestSite.idleUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "发现新版本 1.1".equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        // Accepting the update queues exactly one download, and the check is then marked as done
        // for the day.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertFalse(VersionUtils.shouldCheck(activity));
    }

    @Test
    public void aPushForThisSiteOpensInPlaceAndIsAcknowledged() {
        MainActivity activity = start();
        // A push for site 10001 is handled while Main is alive, so the page loads in place and the
        // acknowledgement is later logged with status 200.
        assertTrue(KzPush.clickMessage("10001", BASE + "/pushed", "push-1"));
        TestSite.idleUntil(() -> (BASE + "/pushed").equals(activity.appView.getUrl()));
        TestSite.idleUntil(() -> logged("/app/push-ack?push_id=push-1 -> 200"));
    }

    @Test
    public void aPushForAnotherSiteIsIgnoredWhileOneForThisSiteStartsMain() {
        // Marks the push activity as dead, so a push has to start Main instead of loading in a
        // running one.
        BasePushActivity.isActive = BasePushActivity.DEAD;
        KzPush.clickMessage("20002", BASE + "/other", "push-2");
        shadowOf(Looper.getMainLooper()).idle();
        // A push for another site id starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        KzPush.clickMessage("10001", BASE + "/pushed", "push-3");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The started Main carries the pushed URL under the target URL key and the push id, which
        // lets it acknowledge later.
        assertEquals(BASE + "/pushed", started.getStringExtra("INTENT_KEY_TARGET_URL"));
        assertEquals("push-3", started.getStringExtra("push_id"));
    }

    @Test
    public void aLoggedInCookieBindsTheUserToPushAndLosingItUnbinds() {
        MainActivity activity = start();
        String url = activity.appView.getUrl();
        activity.appView.getCookieManager().setCookie(url, "a=b");
        // the access_token pair comes last, with no ";" after it
        activity.appView.getCookieManager().setCookie(url, "access_token=" + TOKEN);
        // A page finish is what makes the activity read the cookies and bind the user found in the
        // access_token.
        activity.onMessage("onPageFinished", url);
        TestSite.idleUntil(() -> "Kz10001Ab".equals(KzPush.getUserId()));
        assertEquals(TOKEN, SharedPreferencesUtils.getString(activity, "access_token", ""));
        assertEquals("Kz10001Ab", SharedPreferencesUtils.getString(activity, "user_id", ""));

        activity.appView.getCookieManager().clearCookies();
        activity.appView.getCookieManager().setCookie(url, "a=b");
        activity.onMessage("onPageFinished", url);
        assertNull(KzPush.getUserId());
        // A null default would be returned for a missing key, so getting "" shows that the user id
        // is written back as an empty string on unbinding.
        assertEquals("", SharedPreferencesUtils.getString(activity, "user_id", null));
    }

    @Test
    public void thePagesShareInfoIsOfferedInTheSharePanelWithTheSitesConfig() {
        MainActivity activity = start();
        // what a page hands over through the share action
        activity.share("标题", "描述", null, BASE + "/topic/1", true);
        TestSite.idleUntil(() -> TestSite.shownAlert("分享到") != null);
        AlertDialog panel = TestSite.shownAlert("分享到");
        // The panel offers four targets, with WeChat friends first.
        assertEquals(4, panel.getListView().getAdapter().getCount());
        assertEquals("微信好友", panel.getListView().getAdapter().getItem(0));
        shadowOf(panel).clickOnItem(0);
        // Takes the last request sent, so requests from earlier shares do not matter.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("标题", req.message.title);
        assertEquals(BASE + "/topic/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // the fetched config is cached for the next share
        assertNotNull(ACache.get(new File(activity.getCacheDir(), "share")).getAsJSONObject("share_conf"));
    }

    @Test
    public void analyticsSeePagesAndTheStartIsCountedWithoutStorage() {
        MainActivity activity = start();
        // Resuming the activity records a resume event under the activity's name.
        assertTrue(AVAnalytics.EVENTS.contains("resume:MainActivity"));
        String url = activity.appView.getUrl();
        activity.onMessage("onPageFinished", url);
        // A page finish saves a PageTimeOld object holding the page URL.
        assertEquals(url, last("PageTimeOld").get("PageUrl"));

        // the storage permission is refused: the start is counted with an id kept in preferences
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(SharedPreferencesUtils.getString(activity, "device_id", null), last("AppStart").get("DeviceId"));
    }

    /**
     * Walks every saved object and keeps overwriting the match, so the latest object of that class
     * wins; null when none was saved.
     */
    private static AVObject last(String className) {
        AVObject found = null;
        for (AVObject object : AVObject.SAVED) {
            if (object.getClassName().equals(className)) {
                found = object;
            }
        }
        return found;
    }
}
