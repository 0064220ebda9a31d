/*
 * Drives the app's launch in Robolectric and prints what it sees; nothing is asserted, so a broken
 * flow shows up only in the printed lines. The shared site server is started first. LaunchActivity
 * is then built, and the main looper is stepped while each new root fragment, the ad with its skip
 * button and the guide are reported, and the guide's enter button is tapped. This goes on until
 * LaunchActivity starts another activity. That intent builds MainActivity, which is idled until
 * its URL, navigation data and notice arrive. Its web view, menus, showing dialogs and latest
 * toast are then printed.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.fragment.GuideFragment;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app as Android would, in Robolectric, against the stubs/ site server
 * with its bundled data: the application class and the launcher activity of the manifest, the launch
 * flow (splash, ad, guide) into MainActivity, and prints what each screen shows.
 * Not part of the default test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Runs before the first test method, so kz.server points at the local server by the time the
     * app under test asks for it.
     */
    @BeforeClass
    public static void server() {
        TestSite.server();
    }

    @Test
    public void start() throws Exception {
        // KZApplication.getInstance() already has a value here because Robolectric creates the
        // application before running the test method.
        say("site server on " + System.getProperty("kz.server") + ", site " + KZApplication.getInstance().getSiteId()
                + " (" + KZApplication.getInstance().getAppname() + ")");
        // setup() takes the activity through create, start and resume, so the splash is on screen
        // before the loop advances the clock.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        say("LaunchActivity: splash");
        // shown keeps the last reported root fragment so each change is printed once; main ends
        // the loop as soon as it is non-null.
        Fragment shown = null;
        Intent main = null;
        // the clock runs at a third of real time, so the site's ad can arrive within the 2 s splash
        for (int t = 0; t < 8000 && main == null; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(30);
            Fragment now = launch.getSupportFragmentManager().findFragmentById(R.id.root);
            if (now != shown && now != null) {
                shown = now;
                say("LaunchActivity: " + now.getClass().getSimpleName());
            }
            View ad = launch.findViewById(R.id.splash_and_ads);
            View skip = launch.findViewById(R.id.ib_skip_1);
            // The ad view's tag serves as a print-once marker: it is null until the first pass
            // that sees the skip button visible.
            if (ad != null && skip != null && skip.getVisibility() == View.VISIBLE && ad.getTag() == null) {
                ad.setTag("shown");
                say("LaunchActivity: the site's ad, skip button on top");
            }
            // The tap repeats on each pass while the guide is still the root fragment and no
            // activity has been started.
            if (now instanceof GuideFragment) {
                View enter = launch.findViewById(R.id.btn_enter);
                say("LaunchActivity: guide, the user taps \"" + ((TextView) enter).getText() + "\"");
                enter.performClick();
            }
            // getNextStartedActivity consumes the recorded intent, so it is read once per pass and
            // kept in main.
            main = shadowOf(launch).getNextStartedActivity();
        }
        // After 8000 virtual ms (800 passes, about 24 s of real sleep) with no started activity,
        // the run prints this line and ends without failing.
        if (main == null) {
            say("LaunchActivity did not go on to MainActivity");
            return;
        }
        say("LaunchActivity finishing: " + launch.isFinishing());

        // Building MainActivity from the intent LaunchActivity started keeps whatever extras the
        // launch flow put on it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestSite.idleUntil(() -> activity.appView != null && activity.appView.getUrl() != null);
        // the navigation, the notice and its picture arrive from the server
        for (int i = 0; i < 300 && (activity.mNaviData == null || !noticeShown()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        say("MainActivity: the web view (" + activity.appView.getView().getClass().getSimpleName() + ") loads "
                + activity.appView.getUrl());
        if (activity.mNaviData != null) {
            StringBuilder menus = new StringBuilder();
            // Builds "title -> url" pairs joined by ", "; the separator is skipped while the
            // builder is still empty.
            for (MenuItem item : activity.mNaviData.navaDataDetail.menuItemList) {
                menus.append(menus.length() == 0 ? "" : ", ").append(item.title).append(" -> ").append(item.jumpUrl);
            }
            say("MainActivity: navigation type " + activity.mCurrentNavi + " of \"" + activity.mNaviData.siteName
                    + "\": " + menus);
        } else {
            say("MainActivity: the old toolbar (no navigation data)");
        }
        // Each showing dialog is described by the title and message if it is an AlertDialog, as
        // the site's notice if it holds the close-notice button, and otherwise by its class name.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                say("MainActivity: dialog " + (dialog instanceof AlertDialog
                        ? "\"" + shadowOf((AlertDialog) dialog).getTitle() + "\" " + shadowOf((AlertDialog) dialog).getMessage()
                        : dialog.findViewById(R.id.btn_close_notice) != null ? "the site's notice" : dialog.getClass().getSimpleName()));
            }
        }
        // String concatenation prints "null" when no toast was shown.
        say("MainActivity: toast " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * The notice is recognised by its close button, not by its class, because it is not an
     * AlertDialog.
     */
    private static boolean noticeShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_close_notice) != null) {
                return true;
            }
        }
        return false;
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }
}
