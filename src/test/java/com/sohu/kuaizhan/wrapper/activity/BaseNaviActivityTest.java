/*
 * Checks how MainActivity lays out and drives the site navigation for each navi type the shared
 * server is told to serve (0 to 6), and the states the activity switches to on its own (7 for
 * pages outside the menus, 8 and 9 for community pages). start() sets the type, builds the
 * activity and waits for its navi data. The helpers then act on the field a. Real page loads are
 * replaced by calls on the web engine client, and the main looper is advanced by hand so popups,
 * drawer slides and server replies can take effect. The @After method resets the server's type
 * because the server lives for the whole JVM.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The site navigation around the main web screen, from the start with the site server's navi data. */
@RunWith(RobolectricTestRunner.class)
public class BaseNaviActivityTest {
    /**
     * Holds both the expected row order of the popup menu and the index table that clickRow uses
     * to find a row by its text.
     */
    private static final List<String> POPUP = Arrays.asList("个人中心", "回到首页", "刷新页面", "分享页面", "设置");

    /**
     * The activity under test. It is set by start() or directly in a test, and every helper reads
     * it, so it must be set before any of them is called.
     */
    private MainActivity a;

    @BeforeClass
    public static void server() {
        TestSite.server();
    }

    @After
    public void siteNavi() {
        // -1 is restored after each test so a type chosen in one test does not reach the next,
        // since all tests share one server.
        TestSite.server().setNaviType(-1);
    }

    /**
     * The type must be set before the activity is built because the activity asks the server while
     * it starts. idleUntil fails the test if no navi data arrives within about 10 s.
     */
    private MainActivity start(int naviType) {
        TestSite.server().setNaviType(naviType);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSite.idleUntil(() -> a.mNaviData != null);
        return a;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        // The unchecked cast is checked only where the result is assigned, so a wrong view type
        // shows up as a ClassCastException in the calling test.
        return (T) a.findViewById(id);
    }

    private String site() {
        return a.mNaviData.siteUrl;
    }

    /**
     * One step of 500 virtual ms is enough for posted UI work, such as popup dismissal or a grid's
     * first layout, to run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private WebView web() {
        // appView's view is the SDK web view wrapper; its own getView() returns the Android
        // WebView that Robolectric shadows, which gives access to evaluated JavaScript, reloads
        // and back calls.
        return (WebView) ((com.tencent.smtt.sdk.WebView) a.appView.getView()).getView();
    }

    /** The web engine shows url (after following a link or a redirect): title, then finished. */
    private void page(String url) {
        // loadUrl is skipped when the URL is already current, so calling page() with the shown
        // URL, as the refusal test does on every poll, only replays the callbacks.
        if (!url.equals(a.appView.getUrl())) {
            web().loadUrl(url);
        }
        // Nothing really loads in Robolectric, so the engine callbacks are fired by hand in the
        // order a real load gives them: started, title, finished.
        CordovaWebViewEngine.Client client = ((CordovaWebViewImpl) a.appView).getEngineClient();
        client.onPageStarted(url);
        client.onReceivedTitle("页面");
        client.onPageFinishedLoading(url);
        idle();
    }

    private static PopupWindow popup() {
        // A fresh PopupWindow is built each time a menu opens, so callers fetch it right after the
        // click that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The texts of the rows (an ImageView and a TextView each) of a popup built by PopupMenuBuilder. */
    private static List<String> rows(PopupWindow popup) {
        ViewGroup list = (ViewGroup) popup.getContentView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return texts;
    }

    /**
     * The row is found by the text's place in POPUP, not by reading the rows. A text missing from
     * POPUP gives index -1, getChildAt returns null, and performClick throws a
     * NullPointerException.
     */
    private static void clickRow(PopupWindow popup, String text) {
        ((ViewGroup) popup.getContentView()).getChildAt(POPUP.indexOf(text)).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Runs the frames of the drawer's slide (Robolectric draws none) and tells whether it is open. */
    private boolean drawerOpen() {
        // 20 steps of 50 ms make one virtual second. computeScroll moves the drawer's settle
        // animation forward one step each time, since no frame callbacks drive it here.
        DrawerLayout drawer = v(R.id.drawer);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(v(R.id.layout_drawer));
    }

    private int drawerGravity() {
        // The drawer's layout gravity tells which edge it slides from: LEFT for type 1, RIGHT for
        // types 2 and 3.
        return ((DrawerLayout.LayoutParams) v(R.id.layout_drawer).getLayoutParams()).gravity;
    }

    /** The cells of the bottom bar: bottom_frame > bar > row of cells. */
    private ViewGroup bottomCells() {
        return (ViewGroup) ((ViewGroup) ((FrameLayout) v(R.id.bottom_frame)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Walks down through each group's last child until it reaches a TextView, because a cell's
     * label is its last view. A group with no children fails with a NullPointerException.
     */
    private static TextView lastText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        ViewGroup group = (ViewGroup) view;
        return lastText(group.getChildAt(group.getChildCount() - 1));
    }

    private String startedActivity() {
        // Each call consumes one started intent, so a test checks it right after the click that
        // launched the activity.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void type0OldToolbarAndItsPopMenu() {
        start(0);
        assertEquals(0, a.mCurrentNavi);
        assertEquals(View.VISIBLE, v(R.id.kz_bar).getVisibility());
        assertEquals(View.GONE, v(R.id.top_bar).getVisibility());

        // The toolbar's more button opens the five-row popup menu.
        v(R.id.kz_toolbar_more).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals(POPUP, rows(popup));
        clickRow(popup, "设置");
        assertFalse(popup.isShowing());
        assertEquals(SettingActivity.class.getName(), startedActivity());

        v(R.id.kz_toolbar_more).performClick();
        // The menu is looked up again because reopening it builds a new PopupWindow.
        clickRow(popup(), "个人中心");
        assertEquals(site() + "auth/me", a.appView.getUrl());
    }

    @Test
    public void type1TopBarWithLeftDrawer() {
        start(1);
        assertEquals(1, a.mCurrentNavi);
        assertEquals(View.GONE, v(R.id.kz_bar).getVisibility());
        // Type 1 puts its drawer glyph on the left button and hides the right one.
        assertEquals("\ue802", text(v(R.id.tv_left_drawer)));
        assertEquals(View.GONE, v(R.id.tv_right_drawer).getVisibility());
        assertEquals(Gravity.LEFT, drawerGravity());

        v(R.id.tv_left_drawer).performClick();
        assertTrue(drawerOpen());
        ListView list = v(R.id.drawer_menu_list);
        assertEquals(5, list.getCount());
        // Position 3 of the drawer list is the menu item whose URL is the site URL plus
        // "activity"; choosing it loads that URL and closes the drawer.
        list.performItemClick(null, 3, 3);
        assertEquals(site() + "activity", a.appView.getUrl());
        assertFalse(drawerOpen());
    }

    @Test
    public void type2TopBarWithRightDrawer() {
        start(2);
        assertEquals(2, a.mCurrentNavi);
        assertEquals(View.GONE, v(R.id.tv_left_drawer).getVisibility());
        assertEquals("\ue802", text(v(R.id.tv_right_drawer)));
        assertEquals(Gravity.RIGHT, drawerGravity());
        // headerAlign "left"
        RelativeLayout.LayoutParams logo = (RelativeLayout.LayoutParams) v(R.id.layout_logo).getLayoutParams();
        // getRules() holds a non-zero value for a rule that is set, so a non-zero entry means the
        // logo is aligned to the parent's left edge.
        assertNotEquals(0, logo.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);

        v(R.id.tv_right_drawer).performClick();
        assertTrue(drawerOpen());
    }

    @Test
    public void type3RightDrawerWithoutTopBarAndItsFloatingButton() {
        start(3);
        assertEquals(3, a.mCurrentNavi);
        assertEquals(View.GONE, v(R.id.layout_title_layout).getVisibility());
        // With the title area gone, a top margin of 0 lets the web content start at the top of the
        // screen.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) v(R.id.layout_main).getLayoutParams()).topMargin);
        assertEquals(Gravity.RIGHT, drawerGravity());

        v(R.id.iv_navi_drawer).performClick();
        assertTrue(drawerOpen());
    }

    @Test
    public void type3PageOutsideTheMenusShowsTheSecondBarInTheTitleArea() {
        start(3);
        // A page that matches no menu switches the activity to type 7, which shows the title area
        // again and pushes the content down by a top margin.
        page(site() + "activity/2017");
        assertEquals(7, a.mCurrentNavi);
        assertEquals(View.VISIBLE, v(R.id.layout_title_layout).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.top_bar).getVisibility());
        assertNotEquals(0, ((ViewGroup.MarginLayoutParams) v(R.id.layout_main).getLayoutParams()).topMargin);
    }

    @Test
    public void type4BottomBarWithMorePopup() {
        start(4);
        assertEquals(4, a.mCurrentNavi);
        ViewGroup cells = bottomCells();
        // The bottom bar shows the first four menus plus a "更多" cell; the rest go into that cell's
        // popup.
        assertEquals(5, cells.getChildCount());
        assertEquals("活动", lastText(cells.getChildAt(3)).getText().toString());
        assertEquals("更多", lastText(cells.getChildAt(4)).getText().toString());

        cells.getChildAt(4).performClick();
        PopupWindow more = popup();
        assertTrue(more.isShowing());
        // ScrollView > rows and a divider between them
        ViewGroup rows = (ViewGroup) ((ViewGroup) more.getContentView()).getChildAt(0);
        // Three children are two menu rows with a divider between them, so index 2 is the second
        // row, the one that leads to auth/me.
        assertEquals(3, rows.getChildCount());
        assertEquals("关于我们", lastText(rows.getChildAt(0)).getText().toString());
        rows.getChildAt(2).performClick();
        assertFalse(more.isShowing());
        assertEquals(site() + "auth/me", a.appView.getUrl());
    }

    @Test
    public void type5MenuStripWithShowAllGrid() {
        start(5);
        assertEquals(5, a.mCurrentNavi);
        assertEquals(View.VISIBLE, v(R.id.recycler).getVisibility());
        RecyclerView strip = v(R.id.rv_menus);
        // The strip's adapter holds all six menus of this navi data.
        assertEquals(6, strip.getAdapter().getItemCount());

        // Show-all adds a grid into layout_top_navi and hides the strip as INVISIBLE. The idle
        // that follows lets the grid lay out, so findViewHolderForAdapterPosition(3) finds a
        // holder.
        v(R.id.iv_show_all).performClick();
        FrameLayout container = v(R.id.layout_top_navi);
        assertEquals(1, container.getChildCount());
        assertEquals(View.INVISIBLE, strip.getVisibility());
        idle();
        RecyclerView grid = (RecyclerView) container.getChildAt(0);
        // Choosing a grid cell loads its URL, removes the grid and shows the strip again.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(site() + "activity", a.appView.getUrl());
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void type6DropDownListWithPopup() {
        start(6);
        assertEquals(6, a.mCurrentNavi);
        // Type 6 puts one glyph on each of the two top buttons.
        assertEquals("\ue802", text(v(R.id.tv_left_drawer)));
        assertEquals("\ue64f", text(v(R.id.tv_right_drawer)));

        v(R.id.tv_left_drawer).performClick();
        FrameLayout container = v(R.id.layout_top_navi);
        // The left button adds the drop-down ListView as the container's only child; choosing
        // position 2 loads the forum URL and empties the container.
        ListView list = (ListView) container.getChildAt(0);
        assertEquals(4, list.getCount());
        list.performItemClick(null, 2, 2);
        assertEquals(site() + "clubv2/forum/20002", a.appView.getUrl());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void themeColoursTintTheBarsAndTheStatusBar() {
        start(4);
        // The theme colour comes from the site's navi data and tints the top bar and the status
        // bar; the bar's title text is white.
        int theme = Color.parseColor("#e8554e");
        assertEquals(theme, ((ColorDrawable) v(R.id.top_bar).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) v(R.id.tv_name)).getCurrentTextColor());
        assertEquals(theme, a.getWindow().getStatusBarColor());
        // the selected bottom cell takes the theme colour
        bottomCells().getChildAt(3).performClick();
        assertEquals(theme, lastText(bottomCells().getChildAt(3)).getCurrentTextColor());
    }

    @Test
    public void withoutNaviDataTheOldToolbarStays() throws Exception {
        // no navi-7.json: the server answers 404
        TestSite.server().setNaviType(7);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // mHasRequested is private to KZWebActivity, so it is read by reflection. The checks start
        // only once it reads false.
        Field requested = KZWebActivity.class.getDeclaredField("mHasRequested");
        requested.setAccessible(true);
        TestSite.idleUntil(() -> {
            try {
                return !requested.getBoolean(a);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertNull(a.mNaviData);
        assertEquals(0, a.mCurrentNavi);
        assertEquals(View.VISIBLE, v(R.id.kz_bar).getVisibility());
        // Without navi data the status bar keeps this colour rather than taking a site theme.
        assertEquals(Color.parseColor("#3c3c3c"), a.getWindow().getStatusBarColor());
    }

    @Test
    public void naviRefusedWithAnErrorCodeIsAskedForAgainOnTheNextPage() throws Exception {
        // the site's public info answered with ret 1 (other paths 404)
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/site/ajax-site-public-info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"ret\":1}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        refusing.start();
        // kz.server is swapped only while the activity is built, so its first request reaches the
        // refusing server. The finally block puts the site server back for the later page requests
        // and for other tests.
        String server = System.getProperty("kz.server");
        System.setProperty("kz.server", "127.0.0.1:" + refusing.getAddress().getPort());
        try {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            System.setProperty("kz.server", server);
        }
        TestSite.idleUntil(() -> {
            // Each poll replays the current page. The test passes once one of those page loads
            // brings navi data from the site server.
            page(a.appView.getUrl());
            return a.mNaviData != null;
        });
        // stop(0) closes the refusing server at once, without waiting for open exchanges.
        refusing.stop(0);
    }

    @Test
    public void menuItemLoadsItsUrlAndIsHighlightedWhenItsPageFinishes() {
        start(1);
        ListView list = v(R.id.drawer_menu_list);
        // a link in the page leads to the 活动 menu page
        page(site() + "activity");
        assertTrue(a.mNaviData.navaDataDetail.menuItemList.get(3).selected);
        // A freshly built row for position 3 shows whether the adapter draws the selection
        // indicator for that item.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.select_indicator).getVisibility());

        // the 关于我们 menu page redirects: registerUrl maps the loaded URL to the item
        list.performItemClick(null, 4, 4);
        String menuUrl = site() + "about";
        assertEquals(menuUrl, a.appView.getUrl());
        ((CordovaWebViewImpl) a.appView).getEngineClient().onNavigationAttempt(menuUrl);
        page(site() + "about/us");
        assertEquals(1, a.mCurrentNavi);
        assertTrue(a.mNaviData.navaDataDetail.menuItemList.get(4).selected);
        assertFalse(a.mNaviData.navaDataDetail.menuItemList.get(3).selected);
    }

    @Test
    public void drawerHeaderShowsTheUserAndItsButtonsWork() {
        start(1);
        TextView name = v(R.id.tv_user_name);
        assertEquals(View.VISIBLE, v(R.id.layout_user_info).getVisibility());
        assertEquals("请登录", name.getText().toString());

        // logged in on the site: the page's cookie carries the access token
        a.appView.getCookieManager().setCookie(site(), "access_token=9faa79e9eedacaee3dfe102127aa0885");
        // A second cookie sits next to the token, so the user lookup has to pick the token out of
        // a cookie string with more than one entry.
        a.appView.getCookieManager().setCookie(site(), "lang=zh");
        page(site());
        v(R.id.tv_left_drawer).performClick();
        assertTrue(drawerOpen());
        // The user's name comes from the server after the drawer opens, so the test idles until
        // the label changes.
        TestSite.idleUntil(() -> "小编".equals(name.getText().toString()));

        // The share button first evaluates page_info. Once the drawer's slide runs through,
        // share_info is the last script evaluated.
        v(R.id.share).performClick();
        assertEquals("SOHUZ.api.page_info()", shadowOf(web()).getLastEvaluatedJavascript());
        assertFalse(drawerOpen());
        assertEquals("SOHUZ.api.share_info()", shadowOf(web()).getLastEvaluatedJavascript());

        v(R.id.tv_left_drawer).performClick();
        // The reload count is taken as a baseline so the check counts only the reload caused by
        // the refresh button.
        int reloads = shadowOf(web()).getReloadInvocations();
        v(R.id.refresh).performClick();
        assertEquals(reloads + 1, shadowOf(web()).getReloadInvocations());
        v(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), startedActivity());
        // The lookup is scoped to the drawer because the community bar also has a view with the
        // iv_drawer id.
        v(R.id.layout_drawer).findViewById(R.id.iv_drawer).performClick();
        assertEquals(site() + "auth/me", a.appView.getUrl());
        v(R.id.home).performClick();
        assertEquals(site(), a.appView.getUrl());
    }

    @Test
    public void rightButtonPopupEntries() {
        start(5);
        View right = v(R.id.tv_right_drawer);
        right.performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals(POPUP, rows(popup));
        clickRow(popup, "个人中心");
        assertFalse(popup.isShowing());
        assertEquals(site() + "auth/me", a.appView.getUrl());

        right.performClick();
        // Home loads the bare site URL.
        clickRow(popup, "回到首页");
        assertEquals(site(), a.appView.getUrl());
        // a tap on the button while the grid is open only closes the grid
        v(R.id.iv_show_all).performClick();
        right.performClick();
        assertEquals(0, ((FrameLayout) v(R.id.layout_top_navi)).getChildCount());
        assertFalse(popup.isShowing());
    }

    @Test
    public void pageOutsideTheMenusGetsTheSecondBar() {
        start(4);
        page(site() + "activity/2017");
        assertEquals(7, a.mCurrentNavi);
        // On type 7 the left button shows a back glyph and the title shows the page's title, while
        // the bottom bar is removed.
        assertEquals("\ue66f", text(v(R.id.tv_left_drawer)));
        assertEquals(a.appView.getTitle(), text(v(R.id.tv_name)));
        assertEquals(0, ((FrameLayout) v(R.id.bottom_frame)).getChildCount());

        // canGoBack is made true so the left button calls goBack on the web view, which is counted
        // next.
        shadowOf(web()).setCanGoBack(true);
        v(R.id.tv_left_drawer).performClick();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());

        // back on a main page: the site's layout again
        page(site() + "about");
        assertEquals(4, a.mCurrentNavi);
        assertEquals(5, bottomCells().getChildCount());
    }

    @Test
    public void communityPagesGetTheCommunityBarsThatAnswerThePage() {
        start(4);
        // A forum URL switches the activity to the community bar (8) and hides the site's top bar.
        page(site() + "clubv2/forum/20001");
        assertEquals(8, a.mCurrentNavi);
        assertEquals(View.VISIBLE, v(R.id.comm_top_bar).getVisibility());
        assertEquals(View.GONE, v(R.id.top_bar).getVisibility());

        // The comm_nav call keeps cb1 as its callback. The 13-character title is cut to its first
        // 12 characters plus "...".
        a.appView.getPluginManager().exec("KZSdk", "comm_nav", "cb1",
            "[{\"pageTitle\":\"一二三四五六七八九十甲乙丙\",\"pageType\":1}]");
        idle();
        assertEquals("一二三四五六七八九十甲乙...", text(v(R.id.tv_comm_name)));
        v(R.id.iv_search).performClick();
        // The search button answers cb1 with true and the drawer icon answers it with false, each
        // through cordova.callbackFromNative.
        assertTrue(shadowOf(web()).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"cb1\",true"));
        ((ViewGroup) v(R.id.comm_top_bar)).findViewById(R.id.iv_drawer).performClick();
        assertTrue(shadowOf(web()).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"cb1\",false"));

        // pageType 2 switches to type 9, which shows a back arrow instead of the search button.
        a.appView.getPluginManager().exec("KZSdk", "comm_nav", "cb2", "[{\"pageTitle\":\"帖子\",\"pageType\":2}]");
        idle();
        assertEquals(9, a.mCurrentNavi);
        assertEquals(View.VISIBLE, v(R.id.iv_back_arrow).getVisibility());
        assertEquals(View.GONE, v(R.id.iv_search).getVisibility());
        assertEquals("帖子", text(v(R.id.tv_comm_name)));
    }

    @Test
    public void backFirstClosesAnOpenListGridOrDrawer() {
        // Back first removes the open drop-down list without changing the page. finish() ends each
        // activity before start() replaces a.
        start(6);
        v(R.id.tv_left_drawer).performClick();
        String url = a.appView.getUrl();
        a.onBackPressed();
        assertEquals(0, ((FrameLayout) v(R.id.layout_top_navi)).getChildCount());
        assertEquals(url, a.appView.getUrl());
        a.finish();

        start(5);
        v(R.id.iv_show_all).performClick();
        a.onBackPressed();
        assertEquals(0, ((FrameLayout) v(R.id.layout_top_navi)).getChildCount());
        assertEquals(View.VISIBLE, v(R.id.rv_menus).getVisibility());
        a.finish();

        start(2);
        v(R.id.tv_right_drawer).performClick();
        assertTrue(drawerOpen());
        a.onBackPressed();
        assertFalse(drawerOpen());
    }

    @Test
    public void menuIconsShowOnlyWhenEveryItemHasAGlyph() throws Exception {
        start(1);
        ListView list = v(R.id.drawer_menu_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.drawer_icon).getVisibility());
        a.finish();

        // navi-1.json is copied as navi-8.json with one glyph escape replaced by an image URL.
        // With one item lacking a glyph, no row shows an icon. The file lands only in this run's
        // temp data folder.
        String navi = TestSite.read("10001/navi-1.json");
        TestSite.put("10001/navi-8.json", navi.replace("\\ue601", "http://www.site.example/files/logo.png"));
        start(8);
        list = v(R.id.drawer_menu_list);
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.drawer_icon).getVisibility());
    }

    @Test
    public void oldToolbarSiteLeavesTheCommunityBarForTheToolbar() {
        start(0);
        // Type 0 also switches to the community bar on comm_nav and hides the old toolbar.
        a.appView.getPluginManager().exec("KZSdk", "comm_nav", "cb1", "[{\"pageTitle\":\"社区\",\"pageType\":1}]");
        idle();
        assertEquals(8, a.mCurrentNavi);
        assertEquals(View.GONE, v(R.id.kz_bar).getVisibility());
        // A page outside the menus brings back type 0 with the toolbar visible and the community
        // bar hidden, rather than showing the second bar.
        page(site() + "activity/2017");
        assertEquals(0, a.mCurrentNavi);
        assertEquals(View.VISIBLE, v(R.id.kz_bar).getVisibility());
        assertEquals(View.GONE, v(R.id.comm_top_bar).getVisibility());
    }
}
