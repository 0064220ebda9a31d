/*
 * Drives the bridge as page script would, through an SdkPage that opens the main screen before
 * each test and tears it down after. The first test checks that page actions change the screen or
 * run script in the page. The second checks the error statuses the bridge answers for an unknown
 * action, a foreign service and malformed arguments. It also checks that a page loaded from a file
 * URL gets no answer and has no effect.
 */
package org.apache.cordova.plugins.sdk;

import android.view.View;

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
        // Runs when the class loads, before any test builds the main screen that reads the server
        // setting.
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
    public void pageActionsReachTheScreen() {
        // These three actions end without a callback script naming their id, so answer returns
        // null; the same menu params serve all three.
        for (String action : new String[]{"set_left_drawer_menu", "set_page_type", "app_jump"}) {
            assertNull(mPage.answer(mPage.call(action, "{\"menuArray\":[{\"id\":\"1\",\"name\":\"首页\"}]}")));
        }

        // share with trigger true makes the screen ask the page for its share info by evaluating
        // this script.
        mPage.call("share", "{\"trigger\":true}");
        assertEquals("SOHUZ.api.share_info()", shadowOf(mPage.webView).getLastEvaluatedJavascript());

        View swipe = mPage.activity.findViewById(R.id.swipe_refresh);
        // Enabled first, so the assertion shows that disable_refresh turned it off rather than it
        // having been off already.
        swipe.setEnabled(true);
        mPage.call("disable_refresh", "{}");
        assertFalse(swipe.isEnabled());

        mPage.call("exit", "{}");
        assertTrue(mPage.activity.isFinishing());
    }

    @Test
    public void unknownCallsAndBadArgumentsAreAnsweredAsErrorsAndPagesOutsideHttpAreNotHeard() {
        X5WebViewEngine.Bridge bridge = (X5WebViewEngine.Bridge)
                shadowOf(mPage.webView).getJavascriptInterface(X5WebViewEngine.BRIDGE_NAME);
        // The status in the failure callback tells the cause. An unknown KZSdk action answers 2
        // and a service other than KZSdk answers 1. Arguments that are not a JSON array answer 3.
        // Each answer carries the false success flag.
        bridge.exec("KZSdk", "fly", "c1", "[{}]");
        assertEquals("cordova.callbackFromNative(\"c1\",false,2,[null],false);", mPage.answer("c1"));
        bridge.exec("Camera", "exit", "c2", "[{}]");
        assertEquals("cordova.callbackFromNative(\"c2\",false,1,[null],false);", mPage.answer("c2"));
        bridge.exec("KZSdk", "exit", "c3", "{}");
        assertEquals("cordova.callbackFromNative(\"c3\",false,3,[null],false);", mPage.answer("c3"));
        // Runs anything queued, so an exit dispatched by the malformed call would have finished
        // the activity before the check.
        TestPage.idle();
        assertFalse(mPage.activity.isFinishing());

        // A page starting at a file URL replaces the http page; after that, calls get no callback
        // script and exit leaves the activity running.
        new TestPage(mPage.activity).start("file:///sdcard/page.html");
        assertNull(mPage.answer(mPage.call("fly", "{}")));
        mPage.call("exit", "{}");
        assertFalse(mPage.activity.isFinishing());
    }
}
