/*
 * Builds a bottom tab bar from navigation data and shows a pop-up list above the last tab when
 * there are more menu items than fit. Callers chain with(), data(), optionally listener() and
 * showIcon(), then create(), which lays out equal-width tabs and, when needed, builds the pop-up
 * first. Tabs and pop-up rows share one MenuItem list whose selected flags are the only selection
 * state, and notifyData() makes every view re-read them. A click updates those flags, reports the
 * item's jumpUrl to the listener and refreshes all views.
 */
package com.sohu.kuaizhan.wrapper.navi.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.module.NaviData;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomNaviBar {
    /**
     * Tab limit; with more items, the last tab slot becomes a More tab and the rest move to the
     * pop-up.
     */
    private static final int MAX_MENU_SIZE = 5;

    private static final int POP_WINDOW_WIDTH_DP = 94;

    private static final int POP_MENU_ITEM_LEFT_PADDING_DP = 19;
    private static final int POP_WINDOW_HORIZONTAL_MARGIN_DP = 12;
    private static final int POP_WINDOW_VERTICAL_MARGIN_DP = 12;
    private static final int POP_WINDOW_ITEM_HEIGHT_DP = 40;

    @NonNull
    private Context mContext;
    /**
     * Grows by one when the More placeholder is inserted at index MAX_MENU_SIZE - 1, so pop-up
     * items sit at index MAX_MENU_SIZE and later.
     */
    private List<MenuItem> mMenuItemList = new ArrayList<>();
    /**
     * Holds both bar tabs and pop-up rows, so notifyData() refreshes both.
     */
    private List<SelectableView> mBottomViewList = new ArrayList<>();

    private float mAlpha;
    private int mBackgroundColor;

    private KZPopupMenuWindow mPopUpWindow;
    private OnLoadListener mListener;
    private int mTextColor;
    private int mSelectColor;

    private boolean mShouldShowIcon;

    private BottomNaviBar(@NonNull Context context) {
        mContext = context;
    }

    public static BottomNaviBar with(@NonNull Context context) {
        return new BottomNaviBar(context);
    }

    /**
     * Must run before create(), since the colours and alpha set here are read while views are
     * built. If the app text colour is #333333 the bar switches to a #333333 background and a
     * resource select colour instead of the theme colour.
     */
    public BottomNaviBar data(NaviData data) {
        mMenuItemList.addAll(data.navaDataDetail.menuItemList);
        mBackgroundColor = mContext.getResources().getColor(R.color.white);
        mTextColor = mContext.getResources().getColor(R.color.bottom_bar_text_color);
        mSelectColor = KZApplication.getInstance().mThemeColor;
        if (KZApplication.getInstance().mTextColor == Color.parseColor("#333333")) {
            mBackgroundColor = Color.parseColor("#333333");
            mSelectColor = mContext.getResources().getColor(R.color.bottom_bar_text_default_color);
        }

        mAlpha = data.navaDataDetail.alpha;
        return this;
    }

    /**
     * Selects item 0 and clears the rest, then refreshes; an empty list leaves only the refresh.
     */
    private void resetIndexBottomBar() {
        //初始化状态, 把所有的select改为false, 并且把第一个设置为true;
        for (int i = 0; i < mMenuItemList.size(); i++) {
            if (i == 0) {
                mMenuItemList.get(i).selected = true;
            } else {
                mMenuItemList.get(i).selected = false;
            }
        }
        notifyData();
    }

    public BottomNaviBar listener(OnLoadListener listener) {
        mListener = listener;
        return this;
    }

    public BottomNaviBar showIcon(boolean show) {
        mShouldShowIcon = show;
        return this;
    }

    public View create() {
        // The bar is 50dp high, converted to pixels.
        return createBottomBar(DisplayUtil.dip2px(mContext, 50f));
    }

    private View createBottomBar(int barHeight) {
        LinearLayout parent = new LinearLayout(mContext);
        parent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout chidLayout = new LinearLayout(mContext);
        chidLayout.setOrientation(LinearLayout.HORIZONTAL);
        createChildView(chidLayout);

        chidLayout.setBackgroundColor(mBackgroundColor);
        parent.addView(chidLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        // Alpha is set on the outer container, so it applies to the whole bar.
        parent.setAlpha(mAlpha);
        return parent;
    }

    private void createChildView(LinearLayout parent) {
        int instanceSize;
        boolean isMorePager = false;

        // Example with 7 items: 5 tabs are made, the first 4 bound to items 0 to 3; items 4 to 6
        // go to the pop-up.
        if (mMenuItemList.size() <= MAX_MENU_SIZE) {
            instanceSize = mMenuItemList.size();
        } else {
            isMorePager = true;
            instanceSize = MAX_MENU_SIZE;
            // 创建popUpWindow
            createPopWindow(mMenuItemList.subList(MAX_MENU_SIZE - 1, mMenuItemList.size()));
        }

        for (int i = 0; i < instanceSize; i++) {
            final SelectableView childView = getBottomBarView();
            mBottomViewList.add(childView);

            final int index = i;
            final boolean more = isMorePager;
            // Only the slot at MAX_MENU_SIZE - 1 in overflow mode becomes More; its MenuItem
            // exists only locally and in the list, not in the data.
            if (index == MAX_MENU_SIZE - 1 && more) {
                MenuItem menuItem = new MenuItem();
                // Inserting here shifts the overflow items up by one, which is why pop-up clicks
                // add MAX_MENU_SIZE to their row index.
                mMenuItemList.add(MAX_MENU_SIZE - 1, menuItem);
                menuItem.title = mContext.getString(R.string.more_menu);
                // 更多图标
                menuItem.icon = "\ue902";
                menuItem.selected = false;
                childView.bindData(menuItem, mShouldShowIcon);

                mPopUpWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns true for an outside touch that lands on the More tab itself,
                        // leaving that tap to the tab's click listener, which toggles the pop-up.
                        return event.getAction() == MotionEvent.ACTION_OUTSIDE
                                && shouldInterceptTouchEvent((View) childView, event);
                    }
                });
            } else {
                childView.bindData(mMenuItemList.get(index), mShouldShowIcon);
            }

            ((View) childView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Indexes below MAX_MENU_SIZE - 1 are unaffected by the insertion, so
                    // mMenuItemList.get(index) matches the tab.
                    if (more && index == MAX_MENU_SIZE - 1) {
                        openPopWindow((View) childView);
                    } else {
                        //关闭popwindow
                        if (mPopUpWindow != null && mPopUpWindow.isShowing()) {
                            mPopUpWindow.dismiss();
                        }
                        changeMenuListState(index);
                        if (mListener != null) {
                            mListener.onLoad(mMenuItemList.get(index).jumpUrl);
                        }
                    }
                    // Runs for both branches, so the views redraw after selection changes.
                    notifyData();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            // Zero width with weight 1 gives every tab an equal share of the bar.
            params.weight = 1;
            parent.addView((View) childView, params);
        }
    }

    private SelectableView getBottomBarView() {
        return new KZBottomBarRelativeLayout(mContext, mTextColor, mSelectColor);
    }

    private SelectableView getMenuItemView() {
        return new KZBottomBarPopUpLayout(mContext, mTextColor);
    }

    /**
     * 将指定位置的菜单设为选中，其余菜单设为未选中
     */
    private void changeMenuListState(Integer... positions) {
        for (int i = 0; i < mMenuItemList.size(); i++) {
            boolean notFound = true;
            for (int j = 0; j < positions.length; j++) {
                if (i == positions[j]) {
                    notFound = false;
                    mMenuItemList.get(i).selected = true;
                    break;
                }
            }
            if (notFound) {
                mMenuItemList.get(i).selected = false;
            }
        }
    }

    /**
     * Each view redraws from the MenuItem it was bound to, so flags changed in mMenuItemList show
     * without rebinding.
     */
    public void notifyData() {
        for (SelectableView selectableChildView : mBottomViewList) {
            selectableChildView.notifyDataChanged();
        }
    }


    /**
     * childList is the overflow tail, bound to rows before the More item is inserted; rows show no
     * icon.
     */
    private void createPopWindow(List<MenuItem> childList) {

        final ScrollView scrollView = new ScrollView(mContext);
        LinearLayout parent = new LinearLayout(mContext);
        parent.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < childList.size(); i++) {
            final SelectableView childView = getMenuItemView();
            mBottomViewList.add(childView);

            childView.bindData(childList.get(i), false);

            final int index = i;

            ((View) childView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 设置状态
                    changeMenuListState(MAX_MENU_SIZE - 1, index + MAX_MENU_SIZE);
                    notifyData();
                    mPopUpWindow.dismiss();
                    if (mListener != null) {
                        mListener.onLoad(mMenuItemList.get(index + MAX_MENU_SIZE).jumpUrl);
                    }
                }
            });

            // Each row is 40dp high.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, POP_WINDOW_ITEM_HEIGHT_DP));

            parent.addView((View) childView, params);

            // 最后一个视图不需要画线
            if (i != childList.size() - 1) {
                // 添加分割线
                View view = new View(mContext);
                view.setBackgroundColor(mTextColor);
                LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 0.5f));
                pa.leftMargin = DisplayUtil.dip2px(mContext, 5f);
                pa.rightMargin = DisplayUtil.dip2px(mContext, 5f);
                parent.addView(view, pa);
            }
        }

        // 将parent放到scrollView内
        scrollView.addView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        KZPopupMenuWindow.Builder builder = new KZPopupMenuWindow.Builder();

        final int POP_WINDOW_WIDTH = DisplayUtil.dip2px(mContext, POP_WINDOW_WIDTH_DP);
        final int POP_WINDOW_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
        final int HORIZONTAL_MARGIN = DisplayUtil.dip2px(mContext, POP_WINDOW_HORIZONTAL_MARGIN_DP);
        final int VERTICAL_MARGIN = DisplayUtil.dip2px(mContext, POP_WINDOW_VERTICAL_MARGIN_DP);

        // A 94dp-wide window with 12dp margins on each side, the bar's background colour, square
        // corners and placement above its anchor.
        mPopUpWindow = builder.with(mContext)
                .width(POP_WINDOW_WIDTH)
                .height(POP_WINDOW_HEIGHT)
                .margins(new int[]{HORIZONTAL_MARGIN, VERTICAL_MARGIN, HORIZONTAL_MARGIN, VERTICAL_MARGIN})
                .contentView(scrollView)
                .windowColor(mBackgroundColor)
                .windowRadius(0)
                .windowRelation(KZPopupMenuWindow.ABOVE_OF)
                .build();
    }

    /**
     * Toggles: a tap on More while the pop-up is open closes it, otherwise shows it above the tab.
     */
    private void openPopWindow(View parent) {
        if (mPopUpWindow.isShowing()) {
            mPopUpWindow.dismiss();
        } else {
            mPopUpWindow.showAbove(parent);
        }
    }


    /**
     * Tests the touch's raw coordinates against the view's visible rectangle; if no part of the
     * view is visible, it returns false.
     */
    private boolean shouldInterceptTouchEvent(View parent, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        Rect rect = new Rect();
        if (parent.getGlobalVisibleRect(rect)) {
            return rect.contains((int) x, (int) y);
        }
        return false;
    }

    /**
     * Receives the jumpUrl of the item the user selected.
     */
    public interface OnLoadListener {
        void onLoad(String jumpUrl);
    }
}
