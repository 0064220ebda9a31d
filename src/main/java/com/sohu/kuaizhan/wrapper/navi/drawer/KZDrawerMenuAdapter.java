/*
 * Shows the drawer's menu items in a list, with a row look that depends on whether each item is
 * selected and on whether icons are shown. The add and clear methods change the list and then
 * refresh it. The list keeps no copy: it works directly on the list it was given. getView reuses
 * row views through a holder stored in each view's tag, and bindData then restyles every row from
 * scratch.
 */
package com.sohu.kuaizhan.wrapper.navi.drawer;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.List;

public class KZDrawerMenuAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    @ColorInt
    int mThemeColor;

    /**
     * The same list object the caller passed in, so addMenus, addMenu and clear also change the
     * caller's list.
     */
    List<MenuItem> mMenuItems;

    boolean mShouldShowIcon;

    public KZDrawerMenuAdapter(Context context, List<MenuItem> menuItems, @ColorInt int themeColor,
                               boolean shouldShowIcon){
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mThemeColor = themeColor;
        // When the app-wide text color is exactly #333333, that grey is used as the selected color
        // in place of the theme color that was passed in.
        if (KZApplication.getInstance().mTextColor == Color.parseColor("#333333")){
            mThemeColor = Color.parseColor("#333333");
        }
        mMenuItems = menuItems;
        mShouldShowIcon = shouldShowIcon;
    }

    /**
     * Appends to the shared list and then calls notifyDataSetChanged so the list view re-queries
     * getCount and rebinds its visible rows.
     */
    public void addMenus(List<MenuItem> menuItems){
        mMenuItems.addAll(menuItems);
        notifyDataSetChanged();
    }

    public void addMenu(MenuItem menuItem){
        mMenuItems.add(menuItem);
        notifyDataSetChanged();
    }

    public void clear(){
        mMenuItems.clear();
        notifyDataSetChanged();
    }

    ///////////////////////////////////       View Row Holder     ////////////////////////////////////////////////
    public static class DrawerMenuHolder{
        /**
         * Cached child views of one row, looked up once when the row is inflated and reused each
         * time the row view is recycled.
         */
        View mRootLayout;
        TextView mMenuIcon;
        TextView mMenuTitle;
        View mSelectIndicator;
    }

    /**
     * Inflates a row and fills a holder only when there is no view to recycle; a recycled view
     * already has its holder in the tag set here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuHolder drawerMenuHolder;

        if (null == convertView) {
            drawerMenuHolder = new DrawerMenuHolder();
            convertView = this.mLayoutInflater.inflate(R.layout.kz_sdk_drawer_menu_item_layout, null);
            drawerMenuHolder.mRootLayout = convertView.findViewById(R.id.root_view);
            drawerMenuHolder.mMenuIcon = (TextView) convertView.findViewById(R.id.drawer_icon);
            drawerMenuHolder.mMenuTitle = (TextView) convertView.findViewById(R.id.kz_sdk_drawer_menu_item_title);
            drawerMenuHolder.mSelectIndicator = convertView.findViewById(R.id.select_indicator);
            convertView.setTag(drawerMenuHolder);
        } else {
            drawerMenuHolder = (DrawerMenuHolder) convertView.getTag();
        }

        bindData(drawerMenuHolder, position);

        return convertView;
    }

    /**
     * Returns without binding when there is no list or no holder, leaving the row with whatever it
     * showed before.
     */
    private void bindData(DrawerMenuHolder drawerMenuHolder, int position) {
        if (null == mMenuItems || null == drawerMenuHolder) {
            return;
        }

        MenuItem menuItem = mMenuItems.get(position);

        // Both texts go back to grey first because a recycled row may still carry the theme color
        // from a selected item it showed earlier.
        drawerMenuHolder.mMenuTitle.setTextColor(mContext.getResources().getColor(R.color.comm_text_grey));
        drawerMenuHolder.mMenuIcon.setTextColor(mContext.getResources().getColor(R.color.comm_text_grey));

        // A selected row shows the indicator and uses the theme color for the title, the icon and
        // the indicator bar; other rows hide the indicator with GONE.
        if (menuItem.selected) {
            drawerMenuHolder.mSelectIndicator.setVisibility(View.VISIBLE);
            drawerMenuHolder.mMenuTitle.setTextColor(mThemeColor);
            drawerMenuHolder.mMenuIcon.setTextColor(mThemeColor);
            drawerMenuHolder.mSelectIndicator.setBackgroundColor(mThemeColor);
        } else {
            drawerMenuHolder.mSelectIndicator.setVisibility(View.GONE);
        }

        // A null or empty title is shown as an empty string.
        drawerMenuHolder.mMenuTitle.setText(
                TextUtils.isEmpty(menuItem.title) ? "" : menuItem.title);

        // The cast assumes the title sits inside a RelativeLayout; the margin set below changes
        // these params in place.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) drawerMenuHolder.mMenuTitle.getLayoutParams();
        // Without icons the icon view is removed and the title starts 25dp from the left; with
        // icons the title is 10dp from the icon.
        if (!mShouldShowIcon) {
            drawerMenuHolder.mMenuIcon.setVisibility(View.GONE);
            lp.leftMargin = DisplayUtil.dip2px(mContext, 25);
        } else {
            drawerMenuHolder.mMenuIcon.setText(menuItem.icon);
            drawerMenuHolder.mMenuIcon.setVisibility(View.VISIBLE);
            lp.leftMargin = DisplayUtil.dip2px(mContext, 10);

            // Sets the theme color on the icon again for selected rows, after the grey reset
            // above.
            if (menuItem.selected) {
                drawerMenuHolder.mMenuIcon.setTextColor(mThemeColor);
            }
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows.
        return mMenuItems == null ? 0 : mMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems == null ? null : mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when items are added or removed ahead of a
        // row.
        return mMenuItems == null ? 0 : position;
    }
}
