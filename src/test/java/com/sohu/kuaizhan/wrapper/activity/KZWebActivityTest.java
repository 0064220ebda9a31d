/*
 * Exercises the web shell of MainActivity under Robolectric, with a TestPage playing the X5 view's
 * client callbacks by hand. Each test starts activities through start(), which records every
 * controller for teardown and reads the home URL from the application once the activity is set up.
 * The page steps are driven in order (start, progress, title, finish, error, follow), and the main
 * looper is idled whenever the activity reacts later. loadingShown and askedToLeave read
 * Robolectric's dialog shadows to see the loading dialog and the leave prompt.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.Constants;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.x5.TestPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shell of the main screen: loading pages into the X5 view, errors and back. */
@RunWith(RobolectricTestRunner.class)
public class KZWebActivityTest {
    static {
        // A static initializer runs when the class loads, so the site server exists before the
        // runner builds the application or any activity.
        TestSite.server();
    }

    /**
     * Holds one controller per start() call, since the back test starts three activities in a
     * single test and all of them must be torn down.
     */
    private final List<ActivityController<MainActivity>> mControllers = new ArrayList<>();
    /**
     * Overwritten by each start(), so it always holds the home URL seen by the activity started
     * last.
     */
    private String mHome;

    private MainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so the first page load has
        // already been issued when this returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mControllers.add(controller);
        mHome = KZApplication.getInstance().getHomePage(false);
        return controller.get();
    }

    @After
    public void destroy() {
        // Each controller goes through pause, stop and destroy in lifecycle order, which keeps one
        // test's activities from leaking into the next.
        for (ActivityController<MainActivity> controller : mControllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Only a dialog that is still showing and holds the gif_loading view counts, so a loading
     * dialog that has been dismissed reads as false.
     */
    private static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.gif_loading) != null) {
                return true;
            }
        }
        return false;
    }

    private static boolean askedToLeave() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null", so an alert without a message
        // fails the prefix check instead of throwing.
        return dialog != null && dialog.isShowing()
                && String.valueOf(shadowOf(dialog).getMessage()).startsWith("离开");
    }

    @Test
    public void theHomePageLoadsThePlaceholderFadesLinksShowLoadingAndTheTitleReachesTheToolbar() {
        TestSite.server().setNaviType(0);
        MainActivity activity = start(new Intent());
        TestPage page = new TestPage(activity);
        assertEquals(mHome, page.shadow.getLastLoadedUrl());
        // The navi type is set on the server before the start, and the wait lasts until the
        // activity has applied it.
        TestSite.idleUntil(() -> activity.mCurrentNavi == 0);

        page.start(mHome);
        // A progress of 25 keeps the placeholder visible and 26 hides it, so the threshold lies
        // between the two; the hide only shows after a second of clock has passed.
        page.progress(25);
        assertEquals(View.VISIBLE, activity.mPlaceHolderImageView.getVisibility());
        page.progress(26);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.mPlaceHolderImageView.getVisibility());
        page.title("示例首页");
        assertEquals("示例首页", ((TextView) activity.findViewById(R.id.kz_toolbar_title)).getText().toString());
        page.finish(mHome);
        assertFalse(loadingShown());

        // A link followed inside the page shows the loading dialog once the looper runs, and a
        // progress of 100 on that link closes it again.
        page.shadow.getWebViewClient().shouldOverrideUrlLoading(page.view, mHome + "activity");
        TestPage.idle();
        assertTrue(loadingShown());
        page.start(mHome + "activity");
        page.progress(100);
        assertFalse(loadingShown());
    }

    @Test
    public void aPageErrorShowsTheErrorViewWhoseReloadLoadsHome() {
        MainActivity activity = start(new Intent());
        TestPage page = new TestPage(activity);
        page.start(mHome);
        // Error code -10 leaves the error view hidden, while -2 shows it; the reload button hides
        // it and loads the home page again.
        page.error(-10, mHome);
        assertEquals(View.GONE, activity.mNetErrorBackView.getVisibility());

        page.error(-2, mHome);
        assertEquals(View.VISIBLE, activity.mNetErrorBackView.getVisibility());
        activity.findViewById(R.id.reload).performClick();
        assertEquals(View.GONE, activity.mNetErrorBackView.getVisibility());
        assertEquals(mHome, page.shadow.getLastLoadedUrl());
    }

    @Test
    public void backLeavesPushAdAndMenuPagesForHomeAsksToLeaveAtHomeElseGoesBackInThePage() {
        // The first key is written as a literal; the push test checks the same key on the intent
        // that starts Main.
        for (String extra : new String[]{"INTENT_KEY_TARGET_URL", Constants.EXTRA_AD_URL}) {
            // The link ends with the extra's name, so each pass loads a URL distinct from home and
            // from the other pass.
            String link = "http://" + System.getProperty("kz.server") + "/link/" + extra;
            MainActivity activity = start(new Intent().putExtra(extra, link));
            TestPage page = new TestPage(activity);
            assertEquals(link, page.shadow.getLastLoadedUrl());
            page.show(link, "链接");
            activity.onBackPressed();
            assertEquals(mHome, page.shadow.getLastLoadedUrl());
        }

        TestSite.server().setNaviType(4);
        MainActivity activity = start(new Intent());
        TestPage page = new TestPage(activity);
        TestSite.idleUntil(() -> activity.mNaviData != null);
        page.show(mHome, "首页");
        activity.onActionBack();
        assertTrue(askedToLeave());
        // The prompt is dismissed so that askedToLeave at the end sees a dialog that is no longer
        // showing and reports false.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        page.follow(mHome + "activity", "活动");
        activity.onBackPressed();
        assertEquals(mHome, page.shadow.getLastLoadedUrl());

        page.show(mHome, "首页");
        page.follow(mHome + "page/1", "文章");
        page.follow(mHome + "page/2", "文章");
        activity.onBackPressed();
        // The system back steps through the page's own history from page/2 to page/1; the toolbar
        // back from there reaches home without the leave prompt.
        assertEquals(mHome + "page/1", page.view.getUrl());
        activity.onActionBack();
        assertEquals(mHome, page.view.getUrl());
        assertFalse(askedToLeave());
    }
}
