/*
 * Tests LaunchActivity from the splash through the site's ad and the guide pages to the start of
 * MainActivity. The site answers on another thread in real time, so slowClockUntil advances the
 * Robolectric clock in 10 ms steps and sleeps 30 ms of real time per step until a condition holds
 * or the clock budget runs out. The last test swaps a value in the site's config so that no ad is
 * shown, then restores it in a finally block.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sohu.kuaizhan.wrapper.Constants;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.fragment.GuideFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @BeforeClass
    public static void startSite() {
        // before the application starts, which reads the server setting
        TestSite.server();
    }

    /** Runs the clock at a third of real time, so the site's ad can arrive within the 2 s splash. */
    static boolean slowClockUntil(long maxClockMs, BooleanSupplier done) throws InterruptedException {
        // A budget of 2500 ms gives at most 250 steps, about 7.5 s of real time; the loop stops
        // early as soon as done holds.
        for (long t = 0; t < maxClockMs && !done.getAsBoolean(); t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(30);
        }
        // The condition is checked once more after the loop, so one met on the last step still
        // counts and an unmet one returns false.
        return done.getAsBoolean();
    }

    private static View skip(LaunchActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void splashThenAdThenGuideThenMain() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // the site's ad has adType 1: skip button on top
        assertTrue(slowClockUntil(2500, () -> skip(activity, R.id.ib_skip_1).getVisibility() == View.VISIBLE));
        // For this ad type only the top skip button shows; the second one stays gone.
        assertEquals(View.GONE, skip(activity, R.id.ib_skip_2).getVisibility());

        // Four more seconds of clock carry the launch past the ad, after which the guide fragment
        // fills the root.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof GuideFragment);
        ((ViewPager) activity.findViewById(R.id.vp_guide)).setCurrentItem(2);
        // The enter button is pressed on the third guide page, index 2.
        activity.findViewById(R.id.btn_enter).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After starting Main, the launch screen finishes so that back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheAdOpensItsLinkInMain() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(slowClockUntil(2500, () -> skip(activity, R.id.ib_skip_1).getVisibility() == View.VISIBLE));
        // Tapping the ad hands its link to Main as the ad URL extra instead of opening it in
        // place.
        activity.findViewById(R.id.splash_and_ads).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(Constants.EXTRA_AD_URL).endsWith("/activity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAdOutsideItsWindowIsNotShown() throws Exception {
        String site = TestSite.read("10001/site.json");
        // One value in the site config is replaced with another, which per the test's name puts
        // the ad outside its window; the original text is kept for restoring.
        TestSite.put("10001/site.json", site.replace("4102444800000", "1483315200000"));
        try {
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            // no ad: the guide follows the 2 s splash at once, where an ad would still show
            slowClockUntil(2500, () -> false);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof GuideFragment);
        } finally {
            // The config is restored even when an assertion fails, so later tests get the original
            // ad.
            TestSite.put("10001/site.json", site);
        }
    }
}
