/*
 * Drives SettingActivity against the site: app name and version label, the update offer and its
 * download, the cache size and clearing, the push switch, and the live entry. A 4096-byte file
 * written to the cache dir before the activity starts makes the first cache size nonzero. The size
 * and the site data arrive asynchronously, so each step waits with TestSite.idleUntil before
 * acting on the view it depends on.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;
import com.sohu.kzpush.api.KzPush;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @BeforeClass
    public static void startSite() {
        // before the application starts, which reads the server setting
        TestSite.server();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsOfferTheUpdateClearTheCacheSwitchPushAndShowLive() throws Exception {
        // The 4096 zero bytes make the cache nonzero, so the first clear has something to remove.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.cache").toPath(), new byte[4096]);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The label joins the site name with two version numbers.
        assertEquals("示例站 1.0_1.2", text(activity, R.id.tv_app_name));

        // the site serves version 1.1 (code 2) over the installed 1.0 (code 1); the site has live
        TestSite.idleUntil(() -> text(activity, R.id.tv_new_version).equals("发现新版本 1.1")
                && activity.findViewById(R.id.layout_live_video).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.layout_update).performClick();
        // Accepting the update dialog queues one download request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());

        // The size is computed asynchronously, so the label stays empty until that work finishes.
        TestSite.idleUntil(() -> !text(activity, R.id.tv_cache).isEmpty());
        assertFalse(text(activity, R.id.tv_cache).equals("0KB"));
        activity.findViewById(R.id.layout_clear_cache).performClick();
        // The first clear reports success and the size drops to 0KB.
        TestSite.idleUntil(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        TestSite.idleUntil(() -> text(activity, R.id.tv_cache).equals("0KB"));
        activity.findViewById(R.id.layout_clear_cache).performClick();
        // A second clear of an empty cache reports that the cache is already empty.
        TestSite.idleUntil(() -> "缓存已经为空！".equals(ShadowToast.getTextOfLatestToast()));

        SwitchCompat push = (SwitchCompat) activity.findViewById(R.id.sw_push);
        assertTrue(push.isChecked());
        push.setChecked(false);
        // The read default is true, so false here proves the switch wrote the preference.
        assertFalse(SharedPreferencesUtils.getBoolean(activity, "push", true));
        // Turning the switch off pauses the push client, and turning it back on resumes it.
        assertTrue(KzPush.isPaused());
        push.setChecked(true);
        assertFalse(KzPush.isPaused());
    }
}
