/*
 * Checks TypeFaceManager's site icon font. A font downloaded from the site server is loaded from
 * the cache on later starts, and KZTextView keeps the bundled font when no site font loads. clean
 * runs before each test so neither test sees the other's loaded typeface.
 */
package com.sohu.kuaizhan.wrapper.navi.typeface;

import android.os.Looper;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.TestSite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The site's icon font (NaviData.fontUrl) and the bundled one KZTextView falls back to. */
@RunWith(RobolectricTestRunner.class)
public class TypeFaceManagerTest {
    private final TypeFaceManager mManager = TypeFaceManager.getInstance();

    @BeforeClass
    public static void server() {
        TestSite.server();
    }

    @Before
    public void clean() {
        // clean clears the loaded state but, as the first test shows, keeps the downloaded file.
        mManager.clean();
    }

    @Test
    public void theSiteFontIsDownloadedOnceThenLoadedFromTheCache() {
        // the site's own host: kz.server points it at the site server
        String fontUrl = "http://www.site.example/files/iconfont.ttf";
        mManager.startDownload(fontUrl);
        TestSite.idleUntil(() -> mManager.hasTypeFace);
        // A new KZTextView picks up the manager's loaded typeface.
        assertSame(mManager.typeface, new KZTextView(KZApplication.getInstance()).getTypeface());

        mManager.clean();
        assertFalse(mManager.hasTypeFace);
        mManager.startDownload(fontUrl);
        // no wait: the cached file is loaded at once, before the navi views are made
        assertTrue(mManager.hasTypeFace);
    }

    @Test
    public void withoutTheSiteFontTheBundledFontStays() throws InterruptedException {
        mManager.startDownload(null);
        mManager.startDownload("http://www.site.example/files/none.ttf");
        // Advances both the main looper and real time by about one second in total, giving the
        // failing downloads time to finish, so hasTypeFace staying false means something.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertFalse(mManager.hasTypeFace);
        assertNotNull(KZApplication.getInstance().mIconTypeFace);
        assertSame(KZApplication.getInstance().mIconTypeFace,
            new KZTextView(KZApplication.getInstance()).getTypeface());
    }
}
