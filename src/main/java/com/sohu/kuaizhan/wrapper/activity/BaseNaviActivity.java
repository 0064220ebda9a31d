/*
 * Abstract base activity that builds the site navigation chrome around a web page from a NaviData
 * description, and swaps that chrome as the page URL changes. showNavi picks one of seven layouts
 * by navi type: the old toolbar, a left or right drawer, a drawer without top bar, a bottom bar, a
 * scrollable top grid or a drop-down top list. Each layout is wired by a handle helper and torn
 * down by a matching reset helper, all gathered in reset. handleNaviChange compares the current
 * URL with the registered main URLs and with community URLs to move between the primary layout, a
 * secondary back-button bar and two community bars, recording the visible one in mCurrentNavi.
 * Subclasses perform the page actions (load, refresh, share, login, back) through the abstract
 * hooks.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.UrlUtils;
import com.sohu.kuaizhan.wrapper.navi.bottombar.BottomNaviBar;
import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;
import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenuItem;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.module.NaviData;
import com.sohu.kuaizhan.wrapper.navi.module.NaviDataDetail;
import com.sohu.kuaizhan.wrapper.navi.module.UserData;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuBuilder;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuConstants;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuListener;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZRecycleViewAdapter;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZTopMenuGrid;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZTopMenuList;
import com.sohu.kuaizhan.wrapper.navi.scrollable.OnItemClickListener;
import com.sohu.kuaizhan.wrapper.navi.scrollable.OnSelectListener;
import com.sohu.kuaizhan.wrapper.plugins.toolbar.KZToolBar;
import com.sohu.kuaizhan.wrapper.sdk.model.SiteInfo;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;
import com.sohu.kuaizhan.wrapper.utils.StatusBarUtil;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kuaizhan.wrapper.widget.SwipeRefresh;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CordovaWebView;

public abstract class BaseNaviActivity extends BaseStatisticActivity {

    /**
     * Argument for showCommunityNavi that selects the first-level community bar with logo and
     * search; it leaves mCurrentNavi at 8.
     */
    protected static final int COMM_FIRST_NAV = 1;

    /**
     * showCommunityNavi treats this and every value other than COMM_FIRST_NAV as the second-level
     * bar with a back arrow, leaving mCurrentNavi at 9.
     */
    protected static final int COMM_SECOND_NAV = 2;

    /**
     * Fallback colours used when the navi data has no theme colour or its type is 0; showNavi then
     * copies these defaults into the application instance.
     */
    private static final String DEFAULT_THEME_COLOR = "#3c3c3c";

    private static final String DEFAULT_TEXT_COLOR = "#fafafa";

    /**
     * Set to true by onBackPressed whenever it closed a menu or the drawer; nothing in this class
     * sets it back to false.
     */
    protected boolean mBackEventHandled = false;

    /**
     * Which chrome is shown: -1 none, 0 old toolbar, 1 left drawer, 2 right drawer, 3 right drawer
     * without top bar, 4 bottom bar, 5 top grid, 6 top list, 7 second navi, 8 first community bar,
     * 9 second community bar. Most listeners and notifyAdapter branch on it, so every show method
     * must set it last.
     */
    protected int mCurrentNavi = -1;

    protected View mUserInfoLayoutBg;

    /**
     * Open flags for the top list and grid; the popup button, logo tap and back press all check
     * them first, so every close path has to clear them.
     */
    private boolean mTopMenuListOpening;

    private boolean mTopMenuGridOpening;

    protected DrawerLayout mDrawer;

    // 旧导航组件
    protected KZToolBar mKZToolbar;

    protected View mDrawerView;

    protected View mDrawerUserInfoLayout;

    protected TextView mDrawerTextView;

    protected ImageView mDrawerImageView;

    protected View mDrawerHomeButton;

    private ImageView mDrawerHomeIV;

    protected View mDrawerRefreshButton;

    private ImageView mDrawerRefreshIV;

    protected View mDrawerShareButton;

    private ImageView mDrawerShareIV;

    protected View mDrawerSettingButton;

    private ImageView mDrawerSettingIV;

    protected ListView mDrawerListView;

    protected FrameLayout mBottomFrame;

    protected KZDrawerMenuAdapter mDrawerListAdapter;

    protected TextView mTopBarLeftDrawer;

    protected TextView mTopBarRightDrawer;

    protected RelativeLayout mMainView;

    protected RelativeLayout mMainTitleView;

    protected ImageView mPlaceHolderImageView;

    protected View mTopBar;

    protected View mTopBarLayout;

    protected View mTopBarLogoLayout;

    protected ImageView mTopBarLogo;

    protected TextView mTopBarText;

    private FrameLayout mTopNaviLayout;

    protected NaviData mNaviData;

    private LinearLayout kuaizhan_ad_view;

    /**
     * Widest the site title may be, in pixels; set in onCreate from 240dp.
     */
    private int mTextMaxWidth;

    protected BottomNaviBar mBottomBar;

    private KZTopMenuGrid mTopMenuGrid;

    private KZTopMenuList mTopMenuList;

    protected SwipeRefresh mSwipe;

    protected ImageView mNaviDrawer;

    /**
     * Theme colour shared by the top bar, drawer header, menus, community bar and status bar;
     * replaced in showNavi when the navi data carries a theme.
     */
    private int mThemeColor = Color.parseColor(DEFAULT_THEME_COLOR);

    private int mTextColor = Color.parseColor(DEFAULT_TEXT_COLOR);

    /**
     * Set by the drawer share button; the share runs only in onDrawerClosed, after the drawer has
     * finished closing.
     */
    private boolean mNeedShare = false;

    /**
     * Both listeners are built once in onCreate and attached to several views, so their behaviour
     * is common to every layout that uses them.
     */
    private View.OnClickListener mDrawerOpenCloseListener;

    private View.OnClickListener mPopupMenuListener;

    private KZPopupMenuWindow mPopupWindow;

    private Animation mRotateAnim;

    private Animation mRotateBackAnim;

    /**
     * Normalised URLs that count as primary pages: the site home, the menu jump URLs and anything
     * passed to registerUrl. isInMainUrl searches it to decide between the primary navigation and
     * the second navi.
     */
    private List<String> mMainUrlList = new ArrayList<>();

    /**
     * Normalised menu jump URLs only; filled by registerMainUrlArray and not read in this class.
     */
    protected List<String> mMainMenuUrlList = new ArrayList<>();

    /**
     * Maps a registered URL to the URL it loads, so notifyUrl can highlight the menu item of the
     * page that is actually shown.
     */
    private HashMap<String, String> mLoadMap = new HashMap<>();

    /**
     * Sent as the Cookie header of the avatar request; the drawer refreshes the avatar only when
     * this is non-empty.
     */
    protected String mUserCookie;

    private KZRecycleViewAdapter mNaviRecyclerAdapter;

    private RecyclerView mNaviRecyclerView;

    private View mRecyclerLayout;

    private ImageView mNaviShowAllImageView;

    private View mCommTopBarLayout;

    private ImageView mBackImageView;

    private ImageView mSearchImageView;

    private ImageView mLogoImageView;

    private TextView mTitleTextView;

    private ImageView mCommDrawerImageView;

    /**
     * Computed by checkIcon and passed to the drawer, bottom bar and top list adapters.
     */
    private boolean mShouldShowIcon = false;

    private boolean mHasSetStatusBar = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks its views up.
        setContentView(R.layout.kz_sdk_activity_kzweb);
        // initView ends with showOldNavi, so the subclass hook onInitToolBar runs here, before the
        // two listeners below exist.
        initView();
        mTextMaxWidth = DisplayUtil.dip2px(this, 240);
        // Toggles mDrawerView; attached to the drawer buttons of types 1, 2 and 3.
        mDrawerOpenCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawer.isDrawerOpen(mDrawerView)) {
                    mDrawer.closeDrawer(mDrawerView);
                } else {
                    mDrawer.openDrawer(mDrawerView);
                }
            }
        };

        // Right top-bar button: one tap first closes an open top list or grid and only opens or
        // closes the popup when neither is open. mPopupWindow is the one last built by
        // initMenuMoreIcon.
        mPopupMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopMenuListOpening) {
                    mTopMenuList.dismiss();
                    mTopMenuListOpening = false;
                } else if (mTopMenuGridOpening) {
                    mNaviShowAllImageView.startAnimation(mRotateBackAnim);
                    mTopMenuGrid.dismiss();
                    mNaviRecyclerView.setVisibility(View.VISIBLE);
                    mTopMenuGridOpening = false;
                } else if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showBelow(mTopBarRightDrawer);
                }
            }
        };
    }

    private void initView() {
        // Every view reference is taken once here and reused by all layouts; the show and reset
        // methods only change visibility, listeners and layout params.
        mDrawer = (DrawerLayout) findViewById(R.id.drawer);
        mMainView = (RelativeLayout) findViewById(R.id.layout_main);

        mMainTitleView = (RelativeLayout) findViewById(R.id.layout_title_layout);
        mPlaceHolderImageView = (ImageView) mMainView.findViewById(R.id.iv_place_holder);
        mKZToolbar = (KZToolBar) mMainTitleView.findViewById(R.id.kz_bar);
        mDrawerView = findViewById(R.id.layout_drawer);
        kuaizhan_ad_view = (LinearLayout) mMainView.findViewById(R.id.kuaizhan_ad_view);

        mBottomFrame = (FrameLayout) mMainView.findViewById(R.id.bottom_frame);

        // swipeRefresh
        mSwipe = (SwipeRefresh) mMainView.findViewById(R.id.swipe_refresh);
        mNaviDrawer = (ImageView) mMainView.findViewById(R.id.iv_navi_drawer);

        mTopBar = mMainTitleView.findViewById(R.id.top_bar);
        mTopBarLayout = mTopBar.findViewById(R.id.layout_top_bar);
        mTopBarLeftDrawer = (TextView) mTopBar.findViewById(R.id.tv_left_drawer);
        mTopBarRightDrawer = (TextView) mTopBar.findViewById(R.id.tv_right_drawer);
        mTopBarLogoLayout = mTopBar.findViewById(R.id.layout_logo);
        mTopBarLogo = (ImageView) mTopBar.findViewById(R.id.iv_logo);
        mTopBarText = (TextView) mTopBar.findViewById(R.id.tv_name);

        mDrawerUserInfoLayout = mDrawerView.findViewById(R.id.layout_user_info);
        mUserInfoLayoutBg = mDrawerView.findViewById(R.id.layout_user_info_bg);
        mDrawerTextView = (TextView) mDrawerView.findViewById(R.id.tv_user_name);
        mDrawerImageView = (ImageView) mDrawerView.findViewById(R.id.iv_drawer);
        mDrawerHomeButton = mDrawerView.findViewById(R.id.home);
        mDrawerRefreshButton = mDrawerView.findViewById(R.id.refresh);
        mDrawerShareButton = mDrawerView.findViewById(R.id.share);
        mDrawerSettingButton = mDrawerView.findViewById(R.id.setting);
        mDrawerHomeIV = (ImageView) mDrawerView.findViewById(R.id.home_iv);
        mDrawerRefreshIV = (ImageView) mDrawerView.findViewById(R.id.refresh_iv);
        mDrawerShareIV = (ImageView) mDrawerView.findViewById(R.id.share_iv);
        mDrawerSettingIV = (ImageView) mDrawerView.findViewById(R.id.setting_iv);

        mDrawerListView = (ListView) mDrawerView.findViewById(R.id.drawer_menu_list);

        mRecyclerLayout = mMainView.findViewById(R.id.recycler);
        mNaviRecyclerView = (RecyclerView) mRecyclerLayout.findViewById(R.id.rv_menus);
        mNaviShowAllImageView = (ImageView) mRecyclerLayout.findViewById(R.id.iv_show_all);
        mTopNaviLayout = (FrameLayout) mMainView.findViewById(R.id.layout_top_navi);
        mCommTopBarLayout = mMainTitleView.findViewById(R.id.comm_top_bar);
        mBackImageView = (ImageView) mCommTopBarLayout.findViewById(R.id.iv_back_arrow);
        mSearchImageView = (ImageView) mCommTopBarLayout.findViewById(R.id.iv_search);
        mLogoImageView = (ImageView) mCommTopBarLayout.findViewById(R.id.iv_site);
        mTitleTextView = (TextView) mCommTopBarLayout.findViewById(R.id.tv_comm_name);
        mCommDrawerImageView = (ImageView) mCommTopBarLayout.findViewById(R.id.iv_drawer);
        // The drawer stays locked closed until handleDrawer unlocks it, so in non-drawer layouts a
        // swipe cannot reveal it; resetDrawer locks it again.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerView.setBackgroundResource(R.color.text_white);
        mDrawerHomeButton.setBackgroundResource(R.drawable.drawer_menu_selector_white);
        mDrawerRefreshButton.setBackgroundResource(R.drawable.drawer_menu_selector_white);
        mDrawerShareButton.setBackgroundResource(R.drawable.drawer_menu_selector_white);
        mDrawerSettingButton.setBackgroundResource(R.drawable.drawer_menu_selector_white);
        // MULTIPLY keeps the icon shapes and tints their colours with the bottom-bar text colour.
        mDrawerHomeIV.setColorFilter(getResources().getColor(R.color.bottom_bar_text_color),
            PorterDuff.Mode.MULTIPLY);
        mDrawerRefreshIV.setColorFilter(getResources().getColor(R.color.bottom_bar_text_color),
            PorterDuff.Mode.MULTIPLY);
        mDrawerShareIV.setColorFilter(getResources().getColor(R.color.bottom_bar_text_color),
            PorterDuff.Mode.MULTIPLY);
        mDrawerSettingIV.setColorFilter(getResources().getColor(R.color.bottom_bar_text_color),
            PorterDuff.Mode.MULTIPLY);
        // Before any navi data arrives the activity shows the old toolbar, with mCurrentNavi at 0.
        showOldNavi(null);
    }

    /**
     * Lays out the navigation for naviData's type. Only the first call stores the data, applies
     * the theme, registers main URLs and tints the status bar; later calls, such as
     * handleNaviChange passing mNaviData back, only redo the layout. naviData must not be null.
     */
    protected void showNavi(NaviData naviData) {

        if (mNaviData == null) {

            mNaviData = naviData;
            // A missing detail is replaced with an empty one so the getNaviType calls below and in
            // every handler do not fail.
            if (naviData.navaDataDetail == null) {
                naviData.navaDataDetail = new NaviDataDetail();
            }

            // The theme is applied only for non-zero types and only when themeColor is non-empty;
            // it is written both to the fields and to the application instance for use elsewhere.
            if (naviData.navaDataDetail.getNaviType() != 0) {
                if (naviData.theme != null && !TextUtils.isEmpty(naviData.theme.themeColor)) {
                    mThemeColor = KZApplication.getInstance().mThemeColor = Color.parseColor(naviData.theme.themeColor);
                    mTextColor = KZApplication.getInstance().mTextColor =
                        Color.parseColor(naviData.theme.textNormalColor);
                }
            } else {
                KZApplication.getInstance().mThemeColor = mThemeColor;
                KZApplication.getInstance().mTextColor = mTextColor;
            }
            // The site home is registered first so that it always counts as a main page.
            if (naviData.siteUrl != null) {
                mMainUrlList.add(StringUtils.handleUrl(naviData.siteUrl));
            }
            // Menu URLs become main pages only for non-zero types; a null list is replaced with an
            // empty one so later size() calls are safe.
            if (naviData.navaDataDetail.menuItemList != null) {
                if (naviData.navaDataDetail.getNaviType() != 0) {
                    checkIcon(naviData);
                    registerMainUrlArray();
                }
            } else {
                naviData.navaDataDetail.menuItemList = new ArrayList<>();
            }
            StatusBarUtil.setColor(this, mThemeColor, 0);
            mHasSetStatusBar = true;
        }

        // Taken from the stored first data, not from the argument, so the logo stays that of the
        // first navi data.
        KZApplication.getInstance().mSiteLogoUrl = mNaviData.logoUrl;

        int naviType = naviData.navaDataDetail.getNaviType();

        // Leaving type 0 only hides the old toolbar here; other layouts are not torn down, which
        // is why handleNaviChange calls reset before showNavi.
        if (mCurrentNavi == 0 && naviType != 0) {
            resetOldNavi();
        }

        // An unknown type shows nothing and leaves mCurrentNavi unchanged.
        switch (naviType) {
            case 0:
                showOldNavi(naviData);
                break;
            case 1:
                showLeftDrawer(naviData);
                break;
            case 2:
                showRightDrawer(naviData);
                break;
            case 3:
                showRightDrawerWithoutTopBar(naviData);
                break;
            case 4:
                showBottomBar(naviData);
                break;
            case 5:
                showTopMenuGrid(naviData);
                break;
            case 6:
                showTopMenuList(naviData);
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the ad view loads siteInfo.kzAd in the given web view; the view is hidden when
     * siteInfo is null or removeAd is set.
     */
    public void handleBottomAd(final SiteInfo siteInfo, final CordovaWebView webView) {

        if (siteInfo != null) {
            kuaizhan_ad_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(siteInfo.kzAd);
                }
            });
            if (siteInfo.removeAd) {
                kuaizhan_ad_view.setVisibility(View.GONE);
            } else {
                kuaizhan_ad_view.setVisibility(View.VISIBLE);
            }
        } else {
            kuaizhan_ad_view.setVisibility(View.GONE);
        }
    }

    private void checkIcon(NaviData naviData) {
        for (int i = 0; i < naviData.navaDataDetail.menuItemList.size(); i++) {
            MenuItem item = naviData.navaDataDetail.menuItemList.get(i);
            if (TextUtils.isEmpty(item.icon) || item.icon.startsWith("http")) {
                mShouldShowIcon = false;
                return;
            }
        }
        mShouldShowIcon = naviData.navaDataDetail.shouldShowIcon;
    }

    /**
     * naviData is not used; the subclass fills the toolbar in onInitToolBar.
     */
    protected void showOldNavi(NaviData naviData) {
        // 旧导航组件
        mKZToolbar.setVisibility(View.VISIBLE);
        onInitToolBar();
        mCurrentNavi = 0;
    }

    protected void showLeftDrawer(NaviData naviData) {

        handleTopBar(naviData);
        handleDrawer(naviData);
        mCurrentNavi = 1;
    }

    protected void showRightDrawer(NaviData naviData) {

        handleTopBar(naviData);
        handleDrawer(naviData);
        mCurrentNavi = 2;
    }

    /**
     * Type 3 skips handleTopBar; handleDrawer instead hides the whole title area and shows a
     * floating drawer button.
     */
    protected void showRightDrawerWithoutTopBar(NaviData naviData) {
        handleDrawer(naviData);
        mCurrentNavi = 3;
    }

    protected void showBottomBar(NaviData naviData) {

        handleTopBar(naviData);
        handleBottomBar(naviData);

        mCurrentNavi = 4;
    }

    protected void showTopMenuGrid(final NaviData naviData) {

        handleTopBar(naviData);
        handleTopMenuGrid(naviData);

        mCurrentNavi = 5;
    }

    protected void showTopMenuList(NaviData naviData) {
        handleTopBar(naviData);
        handleTopMenuList(naviData);
        mCurrentNavi = 6;
    }

    /**
     * Shows a horizontal strip of menu items plus a show-all button that expands the full grid
     * into mTopNaviLayout. While the grid is open the strip is INVISIBLE rather than GONE, so its
     * space is kept.
     */
    private void handleTopMenuGrid(final NaviData naviData) {
        mRecyclerLayout.setVisibility(View.VISIBLE);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mNaviRecyclerView.setLayoutManager(manager);
        mNaviRecyclerAdapter = new KZRecycleViewAdapter(this, naviData.navaDataDetail.menuItemList, mThemeColor);
        mNaviRecyclerView.setAdapter(mNaviRecyclerAdapter);

        mNaviRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position) {
                // Marks the tapped item as the only selected one and loads its URL, then redraws
                // the strip so the highlight moves.
                onMenuItemClick(naviData.navaDataDetail.menuItemList, position);
                mNaviRecyclerAdapter.notifyDataSetChanged();
            }
        });
        mTopMenuGrid =
            new KZTopMenuGrid(this, mTopNaviLayout, naviData.navaDataDetail.menuItemList, mThemeColor);
        // The rotation animations are loaded here; other code plays mRotateBackAnim only while
        // mTopMenuGridOpening is true, which only the show-all listener below can make true.
        mRotateAnim = AnimationUtils.loadAnimation(this, R.anim.anim_image_rotate);
        mRotateBackAnim = AnimationUtils.loadAnimation(this, R.anim.anim_image_rotate_back);

        mNaviShowAllImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopMenuGridOpening) {
                    mNaviShowAllImageView.startAnimation(mRotateBackAnim);
                    mTopMenuGrid.dismiss();
                    mNaviRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mNaviShowAllImageView.startAnimation(mRotateAnim);
                    mTopMenuGrid.show();
                    mNaviRecyclerView.setVisibility(View.INVISIBLE);
                }
                // The flag is flipped after either branch, so it always matches whether the grid
                // is showing.
                mTopMenuGridOpening = !mTopMenuGridOpening;
            }
        });
        mTopMenuGrid.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelected(int position) {
                // A grid choice loads its URL when non-empty and closes the grid; the strip is
                // refreshed and scrolled to the chosen position so it stays in view.
                String url = naviData.navaDataDetail.menuItemList.get(position).jumpUrl;
                if (!TextUtils.isEmpty(url)) {
                    onNeedLoad(url);
                }
                mTopMenuGridOpening = false;
                mNaviShowAllImageView.startAnimation(mRotateBackAnim);
                mNaviRecyclerView.setVisibility(View.VISIBLE);
                mNaviRecyclerAdapter.notifyDataSetChanged();
                mNaviRecyclerView.scrollToPosition(position);
            }
        });
    }

    /**
     * Closes an open grid, hides the strip and clears mTopNaviLayout, the container the top list
     * also uses.
     */
    private void resetTopMenuGrid() {
        if (mTopMenuGridOpening) {
            mTopMenuGrid.dismiss();
            mTopMenuGridOpening = false;
        }
        mRecyclerLayout.setVisibility(View.GONE);
        mNaviRecyclerAdapter = null;
        mTopMenuGrid = null;
        mTopNaviLayout.removeAllViews();
    }

    /**
     * The list drops down inside mTopNaviLayout; bringToFront keeps the top bar drawn above that
     * container.
     */
    private void handleTopMenuList(final NaviData naviData) {
        mTopMenuList =
            new KZTopMenuList(this, mTopNaviLayout, naviData.navaDataDetail.menuItemList, mThemeColor,
                mShouldShowIcon);
        mTopBar.bringToFront();
        mTopMenuList.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelected(int position) {
                String url = naviData.navaDataDetail.menuItemList.get(position).jumpUrl;
                if (!TextUtils.isEmpty(url)) {
                    onNeedLoad(url);
                }
                mTopMenuListOpening = false;
            }
        });
        // For type 6 handleTopBar attaches no left-button listener, so this toggle is the one in
        // effect.
        mTopBarLeftDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopMenuListOpening) {
                    mTopMenuList.dismiss();
                } else {
                    mTopMenuList.show();
                }
                mTopMenuListOpening = !mTopMenuListOpening;
            }
        });
    }

    /**
     * Clears mTopNaviLayout as well, so after reset neither the grid nor the list leaves views
     * behind.
     */
    private void resetTopMenuList() {
        if (mTopMenuListOpening) {
            mTopMenuList.dismiss();
            mTopMenuListOpening = false;
        }
        mTopMenuList = null;
        mTopNaviLayout.removeAllViews();
    }

    /**
     * Single selection: the item at position becomes selected and all others are cleared, then its
     * jump URL is loaded. position must be a valid index.
     */
    private void onMenuItemClick(List<MenuItem> drawerMenuList, int position) {
        for (int i = 0; i < drawerMenuList.size(); i++) {
            if (i == position) {
                drawerMenuList.get(i).selected = true;
            } else {
                drawerMenuList.get(i).selected = false;
            }
        }
        onNeedLoad(drawerMenuList.get(position).jumpUrl);
    }

    /**
     * Type 1 shows only the left drawer button and centres the logo; type 6 shows the left list
     * button and the right popup button with a centred logo. Types 2, 4 and 5 hide the left button
     * and put a drawer toggle (type 2) or the popup menu (types 4 and 5) on the right.
     */
    private void handleTopBar(final NaviData naviData) {

        mTopBar.setVisibility(View.VISIBLE);
        NaviDataDetail detail = naviData.navaDataDetail;
        if (detail.getNaviType() == 1) {

            mTopBarLeftDrawer.setVisibility(View.VISIBLE);
            mTopBarLeftDrawer.setTextColor(mTextColor);
            mTopBarLeftDrawer.setText("\ue802");
            mTopBarLeftDrawer.setOnClickListener(mDrawerOpenCloseListener);

            mTopBarRightDrawer.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTopBarLogoLayout.setLayoutParams(params);
        } else if (detail.getNaviType() == 6) {

            mTopBarLeftDrawer.setVisibility(View.VISIBLE);
            mTopBarLeftDrawer.setTextColor(mTextColor);
            mTopBarLeftDrawer.setText("\ue802");
            mTopBarRightDrawer.setVisibility(View.VISIBLE);
            mTopBarRightDrawer.setText("\ue64f");
            mTopBarRightDrawer.setTextColor(mTextColor);
            initMenuMoreIcon(naviData);

            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTopBarLogoLayout.setLayoutParams(params);
        } else {

            mTopBarLeftDrawer.setVisibility(View.GONE);
            mTopBarRightDrawer.setVisibility(View.VISIBLE);

            mTopBarRightDrawer.setTextColor(mTextColor);
            if (detail.getNaviType() == 2) {
                mTopBarRightDrawer.setText("\ue802");
                mTopBarRightDrawer.setOnClickListener(mDrawerOpenCloseListener);
            } else {
                mTopBarRightDrawer.setText("\ue64f");
                initMenuMoreIcon(naviData);
            }
            // headerAlign "left" pins the logo 12dp from the left edge and "center" centres it;
            // any other value keeps the current layout params.
            if (detail.headerAlign.equals("left")) {
                RelativeLayout.LayoutParams paramLeft =
                    new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramLeft.addRule(RelativeLayout.CENTER_VERTICAL);
                paramLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                paramLeft.leftMargin = DisplayUtil.dip2px(this, 12);
                mTopBarLogoLayout.setLayoutParams(paramLeft);
            } else if (detail.headerAlign.equals("center")) {
                RelativeLayout.LayoutParams paramCenter =
                    new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
                mTopBarLogoLayout.setLayoutParams(paramCenter);
            }

        }

        if (detail.shouldShowLogo && !TextUtils.isEmpty(naviData.logoUrl)) {
            mTopBarLogo.setVisibility(View.VISIBLE);
            Picasso.with(this).load(naviData.logoUrl).into(mTopBarLogo);
        } else {
            mTopBarLogo.setVisibility(View.GONE);
        }

        if (detail.shouldShowTitle && !TextUtils.isEmpty(naviData.siteName)) {

            mTopBarText.setVisibility(View.VISIBLE);
            // The title is measured in pixels and clamped. Example: at density 3 the limit is
            // 720px, so a title measuring 900px is fixed at 720px wide, while one of 400px wraps
            // its content.
            float textWidth = mTopBarText.getPaint().measureText(naviData.siteName);
            if (textWidth > mTextMaxWidth) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopBarText.getLayoutParams();
                params.width = mTextMaxWidth;
                mTopBarText.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopBarText.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mTopBarText.setLayoutParams(params);
            }
            mTopBarText.setText(naviData.siteName);
            mTopBarText.setTextColor(mTextColor);

        } else {
            mTopBarText.setVisibility(View.GONE);
        }

        // Tapping the logo area first closes an open top list or grid and only loads the site home
        // when neither is open.
        mTopBarLogoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopMenuListOpening) {
                    mTopMenuList.dismiss();
                    mTopMenuListOpening = false;
                } else if (mTopMenuGridOpening) {
                    mNaviShowAllImageView.startAnimation(mRotateBackAnim);
                    mTopMenuGrid.dismiss();
                    mNaviRecyclerView.setVisibility(View.VISIBLE);
                    mTopMenuGridOpening = false;
                } else if (!TextUtils.isEmpty(naviData.siteUrl)) {
                    onNeedLoad(naviData.siteUrl);
                }
            }
        });

        mTopBar.setBackgroundColor(mThemeColor);
        // The bar is tinted with the theme colour and given the detail's alpha.
        mTopBar.setAlpha(naviData.navaDataDetail.alpha);
    }

    /**
     * The bar is hidden only when asked; the logo is hidden and both side buttons lose their
     * listeners. The logo-area listener stays attached.
     */
    private void resetTopBar(boolean hideTopBar) {

        if (hideTopBar) {
            mTopBar.setVisibility(View.GONE);
        }
        mTopBarLogo.setVisibility(View.GONE);

        mTopBarLeftDrawer.setOnClickListener(null);
        mTopBarRightDrawer.setOnClickListener(null);
    }

    /**
     * Chrome for pages outside the main URL list: a back button on the left, the popup menu on the
     * right and a fixed-width title that setTopBarText fills. The popup is built once and reused
     * after that.
     */
    protected void showSecondNavi() {
        mTopBar.setBackgroundColor(mThemeColor);
        mTopBarLogo.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTopBarLogoLayout.setLayoutParams(params);
        mTopBarLeftDrawer.setVisibility(View.VISIBLE);
        mTopBarLeftDrawer.setTextColor(mTextColor);
        mTopBarLeftDrawer.setText("\ue66f");

        mTopBarRightDrawer.setVisibility(View.VISIBLE);
        mTopBarRightDrawer.setText("\ue64f");
        mTopBarRightDrawer.setTextColor(mTextColor);

        mTopBarLogoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mNaviData.siteUrl)) {
                    onNeedLoad(mNaviData.siteUrl);
                }
            }
        });

        mTopBarLeftDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNeedGoBack();
            }
        });

        if (mPopupWindow == null) {
            initMenuMoreIcon(mNaviData);
        } else {
            mTopBarRightDrawer.setOnClickListener(mPopupMenuListener);
        }

        mTopBarText.setVisibility(View.VISIBLE);
        mTopBarText.setTextColor(mTextColor);
        LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) mTopBarText.getLayoutParams();
        paramsText.width = mTextMaxWidth;
        mTopBarText.setLayoutParams(paramsText);

        mTopBar.setAlpha(mNaviData.navaDataDetail.alpha);
        mTopBar.setVisibility(View.VISIBLE);
        mCurrentNavi = 7;
    }

    /**
     * Unlocks the drawer and sizes it to 70% of the screen width, for example 756px on a 1080px
     * screen. Type 1 opens from the left and the others from the right.
     */
    private void handleDrawer(final NaviData naviData) {

        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerView.getLayoutParams();
        params.width = (int) (DisplayUtil.getScreenWidth(this) * 0.7f);
        if (naviData.navaDataDetail.getNaviType() == 1) {
            params.gravity = Gravity.LEFT;
        } else {
            params.gravity = Gravity.RIGHT;

            // Type 3 has no top bar: the title area is hidden, the main view's top margin is
            // removed and the floating drawer button is shown instead.
            if (naviData.navaDataDetail.getNaviType() == 3) {
                mMainTitleView.setVisibility(View.GONE);
                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mMainView.getLayoutParams();
                layoutParams.topMargin = 0;
                mMainView.setLayoutParams(layoutParams);
                mNaviDrawer.setVisibility(View.VISIBLE);
                mNaviDrawer.setOnClickListener(mDrawerOpenCloseListener);
            }
        }

        mDrawerView.setLayoutParams(params);

        mDrawerListAdapter = new KZDrawerMenuAdapter(this, naviData.navaDataDetail.menuItemList, mThemeColor,
            mShouldShowIcon);
        mDrawerListView.setAdapter(mDrawerListAdapter);
        mTopBarLeftDrawer.setOnClickListener(mDrawerOpenCloseListener);

        // The listener keeps this data's menu list, marks the chosen item selected, loads it and
        // closes the drawer.
        mDrawerListView.setOnItemClickListener(new DrawerItemClickListener(naviData.navaDataDetail.menuItemList));

        if (naviData.navaDataDetail.shouldShowLogin) {
            mDrawerUserInfoLayout.setVisibility(View.VISIBLE);
            mUserInfoLayoutBg.setBackgroundColor(mThemeColor);
        } else {
            mDrawerUserInfoLayout.setVisibility(View.GONE);
        }

        mDrawerTextView.setTextColor(mTextColor);

        mDrawerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(mDrawerView);
                onUserLogin(naviData.siteUrl);
            }
        });

        // On open, the avatar is fetched again only when a user cookie is known; on close, a
        // pending share runs once and the flag is cleared. It replaces the listener set by an
        // earlier call, so switching layouts does not pile them up.
        mDrawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (!TextUtils.isEmpty(mUserCookie)) {
                    refreshUserAvatar(naviData.siteUrl);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mNeedShare) {
                    onNeedShare();
                }
                mNeedShare = false;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });

        mDrawerHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(mDrawerView);
                onNeedLoadHomeUrl();
            }
        });

        mDrawerRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(mDrawerView);
                onNeedRefresh();
            }
        });

        mDrawerShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(mDrawerView);
                mNeedShare = true;
            }
        });

        mDrawerSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(mDrawerView);
                onGoSetting();
            }
        });
    }

    /**
     * The bottom bar is built from the navi data and loads a tapped URL only when it is non-empty;
     * its view goes into mBottomFrame, which resetBottomBar empties.
     */
    private void handleBottomBar(final NaviData naviData) {

        mBottomBar = BottomNaviBar.with(this).data(naviData).showIcon(mShouldShowIcon).listener(new BottomNaviBar.OnLoadListener() {
            @Override
            public void onLoad(String url) {
                if (!TextUtils.isEmpty(url)) {
                    onNeedLoad(url);
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mBottomFrame.addView(mBottomBar.create(), layoutParams);
    }

    private void resetBottomBar() {
        mBottomFrame.removeAllViews();
    }

    /**
     * Closes the drawer, locks it closed again, drops the adapter and click listener, hides the
     * floating type-3 button and gives back the title area and top margin that type 3 took away.
     */
    private void resetDrawer() {
        if (mDrawer.isDrawerOpen(mDrawerView)) {
            mDrawer.closeDrawer(mDrawerView);
        }
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerListAdapter = null;
        mDrawerListView.setOnItemClickListener(null);
        mNaviDrawer.setVisibility(View.GONE);
        mMainTitleView.setVisibility(View.VISIBLE);
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mMainView.getLayoutParams();
        layoutParams.topMargin = DisplayUtil.dip2px(this, 48);
        mMainView.setLayoutParams(layoutParams);
    }

    private void resetOldNavi() {
        // 旧导航组件
        mKZToolbar.setVisibility(View.GONE);
    }

    /**
     * Closes the topmost open element in the order grid, list, drawer, and sets mBackEventHandled.
     * super.onBackPressed is never called here, so with nothing open the press has no effect
     * unless a subclass override acts on it.
     */
    @Override
    public void onBackPressed() {
        if (mTopMenuGridOpening) {
            mBackEventHandled = true;
            mNaviShowAllImageView.startAnimation(mRotateBackAnim);
            mTopMenuGrid.dismiss();
            mNaviRecyclerView.setVisibility(View.VISIBLE);
            mTopMenuGridOpening = false;
        } else if (mTopMenuListOpening) {
            mBackEventHandled = true;
            mTopMenuList.dismiss();
            mTopMenuListOpening = false;
        } else if (mDrawer.isDrawerOpen(mDrawerView)) {
            mBackEventHandled = true;
            mDrawer.closeDrawer(mDrawerView);
        }
    }

    /**
     * Tears down every layout's pieces whatever the current type, then clears the menu selection.
     * It does nothing when mCurrentNavi is already -1.
     */
    protected void reset(boolean hideTopBar) {
        if (mCurrentNavi != -1) {
            resetOldNavi();
            resetTopBar(hideTopBar);
            resetDrawer();
            resetBottomBar();
            resetTopMenuGrid();
            resetTopMenuList();
            mCurrentNavi = -1;
            if (mNaviData != null) {
                setMenuSelected(mNaviData.navaDataDetail.menuItemList, -1);
            }
        }
    }

    /**
     * Loads the avatar and sets the nickname; an empty nickname leaves the previous text in place.
     */
    protected void LoadUserInfo(UserData data) {

        Picasso.with(this).load(data.avatar.midUrl).into(mDrawerImageView);
        if (!TextUtils.isEmpty(data.nickName)) {
            mDrawerTextView.setText(data.nickName);
        }
    }

    protected void clearUserAvatar() {
        mDrawerImageView.setImageResource(R.drawable.ic_avatar_placeholder);
        mDrawerTextView.setText(getString(R.string.please_login));
    }

    /**
     * Requests siteUrl + "club/apiv1/me" with the user cookie and parses the body into UserData
     * with Gson. The OkHttp callback runs off the main thread, so the view update is posted with
     * runOnUiThread. Network and parse failures are ignored and the current avatar stays.
     */
    private void refreshUserAvatar(String siteUrl) {

        if (!TextUtils.isEmpty(siteUrl)) {
            OkHttpClient client = new OkHttpClient();
            Request
                request =
                new Request.Builder().addHeader("Cookie", mUserCookie).url(siteUrl + "club/apiv1/me").build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String data = response.body().string();
                        final UserData userData = new Gson().fromJson(data, UserData.class);

                        BaseNaviActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LoadUserInfo(userData);
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Builds the popup with four entries in this order: home, refresh, share, settings. Each
     * callback forwards to the matching abstract hook, and the person-centre callback goes to
     * onUserLogin. Every call replaces mPopupWindow and reattaches the right-button listener.
     */
    private void initMenuMoreIcon(final NaviData naviData) {

        KZPopMenuItem share = new KZPopMenuItem();
        share.id = PopupMenuConstants.ID_MENU_SHARE;
        share.name = getString(R.string.share_page);
        share.iconRes = R.drawable.ic_share;

        KZPopMenuItem goHome = new KZPopMenuItem();
        goHome.id = PopupMenuConstants.ID_MENU_GO_HOME;
        goHome.name = getString(R.string.go_home);
        goHome.iconRes = R.drawable.ic_home;

        KZPopMenuItem refreshPage = new KZPopMenuItem();
        refreshPage.id = PopupMenuConstants.ID_MENU_REFRESH;
        refreshPage.name = getString(R.string.refresh_page);
        refreshPage.iconRes = R.drawable.ic_refresh;

        KZPopMenuItem settingPage = new KZPopMenuItem();
        settingPage.id = PopupMenuConstants.ID_MENU_SETTING;
        settingPage.name = getString(R.string.settings);
        settingPage.iconRes = R.drawable.ic_setting;

        List<KZPopMenuItem> menuItemList = new ArrayList<>();
        menuItemList.add(goHome);
        menuItemList.add(refreshPage);
        menuItemList.add(share);
        menuItemList.add(settingPage);

        mPopupWindow =
            new PopupMenuBuilder()
                .with(this)
                .below(mTopBarRightDrawer)
                .data(menuItemList)
                .listener(new PopupMenuListener() {
                    @Override
                    public void onShare() {
                        onNeedShare();
                    }

                    @Override
                    public void onPersonCenter() {
                        onUserLogin(naviData.siteUrl);
                    }

                    @Override
                    public void onRefresh() {
                        onNeedRefresh();
                    }

                    @Override
                    public void onGoHome() {
                        onNeedLoadHomeUrl();
                    }

                    @Override
                    public void onSetting() {
                        onGoSetting();
                    }
                }).build();
        mTopBarRightDrawer.setOnClickListener(mPopupMenuListener);
    }

    /**
     * Adds each menu jump URL, normalised, to both the main URL list and mMainMenuUrlList.
     */
    private void registerMainUrlArray() {
        for (int i = 0; i < mNaviData.navaDataDetail.menuItemList.size(); i++) {
            mMainUrlList.add(StringUtils.handleUrl(mNaviData.navaDataDetail.menuItemList.get(i).jumpUrl));
            mMainMenuUrlList.add(StringUtils.handleUrl(mNaviData.navaDataDetail.menuItemList.get(i).jumpUrl));
        }
    }


    /**
     * Switches the chrome for currentUrl. Community pages get the first community bar, unless one
     * is already shown. For type 0 sites, only leaving a community page changes anything: it
     * restores the old toolbar. Main pages restore the primary layout from the second navi or the
     * community bars, and other pages get the second navi. Nothing happens while the old toolbar
     * (state 0) is showing.
     */
    protected void handleNaviChange(String currentUrl) {

        if (mCurrentNavi != 0 && mNaviData != null && mNaviData.navaDataDetail != null) {
            // 社区相关页面的处理
            if (UrlUtils.isCommunityUrl(currentUrl)) {
                // Both branches do the same thing: any state other than 8 or 9 moves to the first
                // community bar with the top bar hidden.
                if (mCurrentNavi == 7) {
                    reset(true);
                    showCommunityNavi(COMM_FIRST_NAV);
                } else if (mCurrentNavi != 8 && mCurrentNavi != 9) {
                    reset(true);
                    showCommunityNavi(COMM_FIRST_NAV);
                }
            } else if (mNaviData.navaDataDetail.getNaviType() == 0) {
                if (mCurrentNavi == 8 || mCurrentNavi == 9) {
                    resetCommunityNavi();
                    showOldNavi(mNaviData);
                }
            }
            // 非社区页面并且当前显示的仍然是首页
            else if (isInMainUrl(currentUrl)) {

                if (mCurrentNavi == 7) {

                    // Type 3 has no top bar, so it is hidden during the reset; other types keep it
                    // because showNavi rewires it right away.
                    if (mNaviData.navaDataDetail.getNaviType() != 3) {
                        reset(false);
                    } else {
                        reset(true);
                    }
                    showNavi(mNaviData);
                } else if (mCurrentNavi == 8 || mCurrentNavi == 9) {
                    resetCommunityNavi();
                    showNavi(mNaviData);
                }
            } else {
                // 社区页面向非社区页面跳转
                if (mCurrentNavi == 8 || mCurrentNavi == 9) {
                    resetCommunityNavi();
                    showSecondNavi();
                } else if (mCurrentNavi != 7) {
                    reset(false);
                    showSecondNavi();
                }
            }
        }
    }

    /**
     * Registers url as a main page and records the URL it loads. An already-main URL is ignored,
     * so its existing map entry is not replaced.
     */
    protected void registerUrl(String url, String urlLoading) {
        String handled = StringUtils.handleUrl(url);
        if (!isInMainUrl(handled)) {
            mMainUrlList.add(handled);
            mLoadMap.put(handled, urlLoading);
        }
    }


    /**
     * Linear search after normalising with StringUtils.handleUrl, so the stored entries must have
     * been normalised the same way.
     */
    protected boolean isInMainUrl(String currentUrl) {
        boolean isInMainUrl = false;
        String handled = StringUtils.handleUrl(currentUrl);
        for (int i = 0; i < mMainUrlList.size(); i++) {
            if (mMainUrlList.get(i).equals(handled)) {
                isInMainUrl = true;
                break;
            }
        }
        return isInMainUrl;
    }

    /**
     * Only the second navi shows a page title; the primary layouts show the site name set in
     * handleTopBar.
     */
    protected void setTopBarText(String title) {
        if (mCurrentNavi == 7) {
            mTopBarText.setText(title);
        }
    }


    /**
     * Highlights the menu item for url: the URL is normalised and followed one step through
     * mLoadMap, then compared with each normalised jump URL. The first match is selected; with no
     * match every item is cleared. Example: after registerUrl("a", "b"), notifyUrl("a") selects
     * the item whose jump URL normalises to "b".
     */
    protected void notifyUrl(String url) {
        if (mNaviData == null || TextUtils.isEmpty(url) || mNaviData.navaDataDetail.menuItemList == null || mNaviData.navaDataDetail.menuItemList.size() == 0) {
            return;
        }

        url = StringUtils.handleUrl(url);
        String mapedUrl = mLoadMap.get(url);
        if (mapedUrl != null) {//获取真正跳转url

            url = StringUtils.handleUrl(mapedUrl);
        }

        for (int i = 0; i < mNaviData.navaDataDetail.menuItemList.size(); i++) {
            String menuUrl = StringUtils.handleUrl(mNaviData.navaDataDetail.menuItemList.get(i).jumpUrl);
            if (url.equals(menuUrl)) {
                setMenuSelected(mNaviData.navaDataDetail.menuItemList, i);
                notifyAdapter();
                return;
            }
        }
        setMenuSelected(mNaviData.navaDataDetail.menuItemList, -1);
        notifyAdapter();
    }


    /**
     * Refreshes the adapter of the current layout: the drawer list for types 1 to 3, the strip and
     * grid for 5, the list for 6 and the bottom bar for 4. Other states have no menu to refresh.
     */
    protected void notifyAdapter() {
        if (mCurrentNavi != 1 && mCurrentNavi != 2 && mCurrentNavi != 3) {
            if (mCurrentNavi == 5) {
                mNaviRecyclerAdapter.notifyDataSetChanged();
                mTopMenuGrid.notifyDataSetChanged();
            } else if (mCurrentNavi == 6) {
                mTopMenuList.notifyDataSetChanged();
            } else if (mCurrentNavi == 4) {
                mBottomBar.notifyData();
            }
        } else {
            mDrawerListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Exactly the item at position becomes selected; position -1, or any index outside the list,
     * clears them all.
     */
    protected void setMenuSelected(List<MenuItem> menuItemList, int position) {
        for (int i = 0; i < menuItemList.size(); i++) {
            if (position == i) {
                menuItemList.get(i).selected = true;
            } else {
                menuItemList.get(i).selected = false;
            }
        }
    }

    /**
     * The logo shows only when navi data exists and the application holds a logo URL, which
     * showNavi copies from mNaviData. Logo and title taps load the home URL and the drawer icon
     * calls onCommDrawer.
     */
    protected void showCommunityNavi(int type) {

        mCommTopBarLayout.setVisibility(View.VISIBLE);
        if (mNaviData != null && !TextUtils.isEmpty(KZApplication.getInstance().mSiteLogoUrl)) {
            mLogoImageView.setVisibility(View.VISIBLE);
            Picasso.with(this).load(mNaviData.logoUrl).into(mLogoImageView);
        } else {
            mLogoImageView.setVisibility(View.GONE);
        }

        mCommTopBarLayout.setBackgroundColor(mThemeColor);
        RelativeLayout.LayoutParams
            params =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        View.OnClickListener loadHomeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNeedLoadHomeUrl();
            }
        };

        mLogoImageView.setOnClickListener(loadHomeListener);
        mTitleTextView.setOnClickListener(loadHomeListener);
        mCommDrawerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommDrawer();
            }
        });

        // The first-level bar gets a 10dp left padding, search and the site's logo (if any), with
        // the title placed 10dp to the right of the logo. The other level shows only the back
        // arrow and a centred title.
        if (type == COMM_FIRST_NAV) {
            mCommTopBarLayout.setPadding(DisplayUtil.dip2px(this, 10), 0, 0, 0);
            mSearchImageView.setVisibility(View.VISIBLE);
            mBackImageView.setVisibility(View.GONE);
            if (mNaviData != null && !TextUtils.isEmpty(KZApplication.getInstance().mSiteLogoUrl)) {
                mLogoImageView.setVisibility(View.VISIBLE);
            }
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_site);
            params.leftMargin = DisplayUtil.dip2px(this, 10);
            mTitleTextView.setLayoutParams(params);
            mCurrentNavi = 8;

            mSearchImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommSearch();
                }
            });
        } else {
            mCommTopBarLayout.setPadding(0, 0, 0, 0);
            mSearchImageView.setVisibility(View.GONE);
            mBackImageView.setVisibility(View.VISIBLE);
            mLogoImageView.setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTitleTextView.setLayoutParams(params);

            mBackImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNeedGoBack();
                }
            });

            mCurrentNavi = 9;
        }
    }


    /**
     * Removes the community listeners and hides the bar but leaves mCurrentNavi alone; every
     * caller then calls a show method that sets it.
     */
    protected void resetCommunityNavi() {

        mLogoImageView.setOnClickListener(null);
        mTitleTextView.setOnClickListener(null);
        mBackImageView.setOnClickListener(null);
        mCommDrawerImageView.setOnClickListener(null);
        mSearchImageView.setOnClickListener(null);
        mCommTopBarLayout.setVisibility(View.GONE);
    }

    /**
     * Applies only while a community bar is shown; empty titles are ignored. Titles longer than 12
     * characters are cut, for example a 20-character title becomes its first 12 characters plus
     * "...", 15 in all.
     */
    protected void setCommunityNaviTitle(String title) {
        if (mCurrentNavi == 8 || mCurrentNavi == 9) {
            if (!TextUtils.isEmpty(title)) {
                String s = title;
                if (title.length() > 12) {
                    s = title.substring(0, 12) + "...";
                }
                mTitleTextView.setText(s);
            }
        }
    }

    @Override
    protected boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Called from initView during onCreate, and again each time the old toolbar is shown.
     */
    protected abstract void onInitToolBar();

    /**
     * Receives every URL chosen from the menus, the logo area or the bottom bar.
     */
    protected abstract void onNeedLoad(String url);

    protected abstract void onNeedRefresh();

    protected abstract void onUserLogin(String siteUrl);

    protected abstract void onNeedShare();

    protected abstract void onNeedLoadHomeUrl();

    protected abstract void onGoSetting();

    protected abstract void onCommDrawer();

    protected abstract void onCommSearch();

    /**
     * Called by the back arrows of the second navi and the second community bar.
     */
    protected abstract void onNeedGoBack();

    /**
     * Keeps the menu list it was built with, so the selection stays tied to the navi data given to
     * handleDrawer even if the drawer is wired again later.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        private List<MenuItem> mDrawerMenuItemList;

        public DrawerItemClickListener(List<MenuItem> menuItemList) {
            mDrawerMenuItemList = menuItemList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onMenuItemClick(mDrawerMenuItemList, position);
            // Redraws the list so the new selection shows, then closes the drawer if it is still
            // open.
            mDrawerListAdapter.notifyDataSetChanged();
            if (mDrawer.isDrawerOpen(mDrawerView)) {
                mDrawer.closeDrawer(mDrawerView);
            }
        }
    }
}
