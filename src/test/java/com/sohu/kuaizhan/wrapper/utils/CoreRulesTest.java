/*
 * Checks rules the app's core work depends on, under Robolectric, against the test site server
 * started before the application reads its server setting. Version comparison is tested on its
 * own. A refused advertise request is traced through ResultCallback to its failure hook and the
 * thread that hook runs on. The loading dialog is built first from the loading info the app cached
 * at start, then from cache entries the test overwrites. Both dialog tests wait for that cached
 * GIF before doing anything else.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.Advertise;
import com.sohu.kuaizhan.wrapper.sdk.model.Version;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.ResponseBody;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules and error paths the core jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    @BeforeClass
    public static void startSite() {
        // before the application starts, which reads the server setting
        TestSite.server();
    }

    /**
     * Builds a Version that carries only a version code, the one field the needUpdate checks below
     * depend on.
     */
    private static Version version(int code) {
        Version version = new Version();
        version.versioncode = code;
        return version;
    }

    @Test
    public void onlyANewerServerVersionNeedsAnUpdate() {
        Version installed = version(2);
        // needUpdate is true only when the argument's code is strictly greater: 3 over an
        // installed 2 needs an update, an equal 2 or a lower 1 does not, and a null server version
        // counts as no update.
        assertTrue(installed.needUpdate(version(3)));
        assertFalse(installed.needUpdate(version(2)));
        assertFalse(installed.needUpdate(version(1)));
        assertFalse(installed.needUpdate(null));
    }

    @Test
    public void aRefusedRequestEndsInOnResponseFailureOnTheMainThread() {
        // One-element arrays let the anonymous callback store results that the test thread reads
        // afterwards. failed holds the error body when the hook ran on the main looper, or a
        // marker string when it did not.
        final Object[] failed = {null};
        final boolean[] succeeded = {false};
        // Asks for the advertise of an id the test server refuses, so the call must end in
        // onResponseFailure and never in onSuccess.
        FSApi.getHttpClient().getService(ApplicationService.class).getAdvertise("99999")
                .enqueue(new ResultCallback<Advertise>() {
                    @Override
                    protected void onSuccess(Advertise data) {
                        succeeded[0] = true;
                    }

                    @Override
                    protected void onResponseFailure(ResponseBody errorBody) {
                        failed[0] = Looper.myLooper() == Looper.getMainLooper() ? errorBody : "not main";
                    }
                });
        // The request completes asynchronously, so the looper is driven until the failure hook has
        // stored something.
        TestSite.idleUntil(() -> failed[0] != null);
        // A ResponseBody here proves both that the failure hook ran and that it ran on the main
        // thread; the marker string would fail this check.
        assertTrue(failed[0] instanceof ResponseBody);
        assertFalse(succeeded[0]);
    }

    /**
     * True once the loading info cached at start is a GIF, type 1, whose file has been saved to a
     * local path.
     */
    private static boolean siteGifStored() {
        LoadingUtils.LoadingInfoWrapper info = LoadingUtils.getLoadingInfo();
        return info != null && info.loadingInfo.type == 1 && info.localPath != null;
    }

    @Test
    public void theSitesLoadingGifFetchedAtStartShowsInTheLoadingDialog() {
        // the app fetched the site's loading info (type 1, a GIF) when it started
        TestSite.idleUntil(CoreRulesTest::siteGifStored);
        // A plain Activity is enough as the dialog's context.
        Activity activity = Robolectric.setupActivity(Activity.class);
        Dialog dialog = LoadingUtils.createRefreshDialog(activity, true);
        // The GIF view holds a GifDrawable only when the stored site GIF was loaded into it.
        assertTrue(((GifImageView) dialog.findViewById(R.id.gif_loading)).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void loadingType2ShowsNoDialogAndAnyOtherTheDefault() {
        // The startup fetch must have finished writing loading_info first, so it cannot overwrite
        // the entries this test puts in next.
        TestSite.idleUntil(CoreRulesTest::siteGifStored);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With cached type 2, createRefreshDialog builds no dialog and returns null.
        LoadingUtils.getCache(activity).put("loading_info", "{\"loadingInfo\":{\"type\":2}}");
        assertNull(LoadingUtils.createRefreshDialog(activity, true));
        // Type 0 is neither 1 nor 2, so the default dialog is built, and its view holds no GIF
        // drawable.
        LoadingUtils.getCache(activity).put("loading_info", "{\"loadingInfo\":{\"type\":0}}");
        Dialog dialog = LoadingUtils.createRefreshDialog(activity, true);
        assertNotNull(dialog);
        assertFalse(((GifImageView) dialog.findViewById(R.id.gif_loading)).getDrawable() instanceof GifDrawable);
    }
}
