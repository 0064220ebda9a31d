package org.apache.cordova.plugins.sdk;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.x5.TestPage;
import com.sohu.kuaizhan.wrapper.x5.X5WebViewEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page actions of the bridge that reach KZWebActivity, and how the bridge dispatches and answers. */
@RunWith(RobolectricTestRunner.class)
public class KZSdkPluginTest {
    static {
        TestSite.server();
    }

    private SdkPage mPage;

    @Before
    public void open() {
        mPage = new SdkPage();
    }

    @After
    public void close() {
        mPage.controller.pause().stop().destroy();
    }

    @Test
    public void pageActionsReachTheScreenAndTheCommunityBarAnswersItsKeptCallback() {
        for (String action : new String[]{"set_left_drawer_menu", "set_page_type", "app_jump"}) {
            assertNull(mPage.answer(mPage.call(action, "{\"menuArray\":[{\"id\":\"1\",\"name\":\"首页\"}]}")));
        }

        mPage.call("share", "{\"trigger\":true}");
        assertEquals("SOHUZ.api.share_info()", shadowOf(mPage.webView).getLastEvaluatedJavascript());
        mPage.call("share", "{\"title\":\"标题\",\"content\":\"描述\",\"link\":\"" + mPage.home
                + "topic/1\",\"logo\":\"\",\"trigger\":true}");
        TestSite.idleUntil(() -> TestSite.shownAlert("分享到") != null);
        // 微信好友, 朋友圈, 复制链接, 更多
        shadowOf(TestSite.shownAlert("分享到")).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) mPage.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mPage.home + "topic/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View swipe = mPage.activity.findViewById(R.id.swipe_refresh);
        swipe.setEnabled(true);
        mPage.call("disable_refresh", "{}");
        assertFalse(swipe.isEnabled());

        String id = mPage.call("comm_nav", "{\"pageTitle\":\"社区\",\"pageType\":1}");
        assertEquals("社区", ((TextView) mPage.activity.findViewById(R.id.tv_comm_name)).getText().toString());
        mPage.activity.findViewById(R.id.iv_search).performClick();
        assertEquals("cordova.callbackFromNative(\"" + id + "\",true,0,[null],true);", mPage.answer(id));
        mPage.activity.findViewById(R.id.iv_drawer).performClick();
        assertEquals("cordova.callbackFromNative(\"" + id + "\",false,4,[\"\"],true);", mPage.answer(id));

        mPage.call("exit", "{}");
        assertTrue(mPage.activity.isFinishing());
    }

    @Test
    public void unknownCallsAndBadArgumentsAreAnsweredAsErrorsAndPagesOutsideHttpAreNotHeard() {
        X5WebViewEngine.Bridge bridge = (X5WebViewEngine.Bridge)
                shadowOf(mPage.webView).getJavascriptInterface(X5WebViewEngine.BRIDGE_NAME);
        bridge.exec("KZSdk", "fly", "c1", "[{}]");
        assertEquals("cordova.callbackFromNative(\"c1\",false,2,[null],false);", mPage.answer("c1"));
        bridge.exec("Camera", "exit", "c2", "[{}]");
        assertEquals("cordova.callbackFromNative(\"c2\",false,1,[null],false);", mPage.answer("c2"));
        bridge.exec("KZSdk", "exit", "c3", "{}");
        assertEquals("cordova.callbackFromNative(\"c3\",false,3,[null],false);", mPage.answer("c3"));
        TestPage.idle();
        assertFalse(mPage.activity.isFinishing());

        new TestPage(mPage.activity).start("file:///sdcard/page.html");
        assertNull(mPage.answer(mPage.call("fly", "{}")));
        mPage.call("exit", "{}");
        assertFalse(mPage.activity.isFinishing());
    }
}
