package com.sohu.kuaizhan.wrapper.x5;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.sohu.kuaizhan.wrapper.R;

import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the renderer of the X5 web view of a running KZWebActivity (Robolectric runs no page):
 * hands page events to the clients the engine set on the view as the web view would.
 */
public final class TestPage {
    public final WebView view;
    public final ShadowWebView shadow;

    public TestPage(Activity activity) {
        X5WebView x5 = activity.findViewById(R.id.cordova_id);
        view = (WebView) x5.getView();
        shadow = shadowOf(view);
    }

    /** The page at url starts loading (and enters the history). */
    public void start(String url) {
        shadow.pushEntryToHistory(url);
        shadow.getWebViewClient().onPageStarted(view, url, null);
        idle();
    }

    public void progress(int progress) {
        shadow.getWebChromeClient().onProgressChanged(view, progress);
        idle();
    }

    public void title(String title) {
        shadow.getWebChromeClient().onReceivedTitle(view, title);
        idle();
    }

    public void finish(String url) {
        shadow.getWebViewClient().onPageFinished(view, url);
        idle();
    }

    /** A whole page load: start, progress 100, title, finish. */
    public void show(String url, String title) {
        start(url);
        progress(100);
        title(title);
        finish(url);
    }

    /** A link in the page: the navigation attempt, then the new page shows. */
    public void follow(String url, String title) {
        if (!shadow.getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            show(url, title);
        }
    }

    public void error(int errorCode, String url) {
        shadow.getWebViewClient().onReceivedError(view, errorCode, "net::ERR_FAILED", url);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
