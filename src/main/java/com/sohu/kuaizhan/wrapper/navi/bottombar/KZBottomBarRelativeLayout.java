/*
 * Draws one bottom-bar tab: an icon above a one-line title, centred in the cell. bindData() stores
 * the MenuItem and icon flag and renders them, and notifyDataChanged() renders the same item again
 * so a changed selected flag shows as the select colour or the plain text colour.
 */
package com.sohu.kuaizhan.wrapper.navi.bottombar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.typeface.KZTextView;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

public class KZBottomBarRelativeLayout extends RelativeLayout implements SelectableView {

    private Context mContext;

    private int selectedColor;
    private KZTextView mIconView;
    private TextView mTextView;
    private int mTextColor;
    private MenuItem mMenuItem;
    private boolean mShouldShowIcon;

    /**
     * Colours are fixed at construction, and the views are built immediately.
     */
    public KZBottomBarRelativeLayout(Context context, int textColor, int selectColor) {
        super(context);
        this.mTextColor = textColor;
        this.mContext = context;
        this.selectedColor = selectColor;
        init();
    }


    private void init() {
        LinearLayout parent = new LinearLayout(mContext);
        parent.setOrientation(LinearLayout.VERTICAL);

        // CENTER_IN_PARENT keeps the icon and title block centred in the tab.
        RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pa.addRule(RelativeLayout.CENTER_IN_PARENT);

        // 创建图标
        mIconView = new KZTextView(mContext);
        // The icon is drawn as text, so its size is a text size in sp.
        mIconView.setTextSize(28f);
        mIconView.setTextColor(mTextColor);
        mIconView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER;
        iconParams.topMargin = DisplayUtil.dip2px(mContext, 1f);
        // A negative bottom margin pulls the title 3dp up toward the icon.
        iconParams.bottomMargin = -DisplayUtil.dip2px(mContext, 3f);
        parent.addView(mIconView, iconParams);

        // 创建标题
        mTextView = new TextView(mContext);
        mTextView.setTextSize(12f);
        mTextView.setTextColor(mTextColor);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Long titles stay on one line and end with an ellipsis.
        mTextView.setMaxLines(1);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        textParams.bottomMargin = DisplayUtil.dip2px(mContext, 2f);
        parent.addView(mTextView, textParams);

        addView(parent, pa);
    }

    /**
     * Needs bindData() first, since it reads mMenuItem. Without an icon the title grows from 12sp
     * to 14sp to fill the tab, and the icon text is only set when it is shown.
     */
    private void showData() {
        if (mShouldShowIcon) {
            mIconView.setVisibility(VISIBLE);
            mTextView.setTextSize(12f);
            mIconView.setText(mMenuItem.icon);
        } else {
            mIconView.setVisibility(GONE);
            mTextView.setTextSize(14f);
        }

        // A null or empty title clears the text, so an old title does not remain.
        if (!TextUtils.isEmpty(mMenuItem.title)) {
            mTextView.setText(mMenuItem.title);
        } else {
            mTextView.setText("");
        }

        if (mShouldShowIcon) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
            mTextView.setLayoutParams(params);
        }

        // Both icon and title switch together between selectedColor and mTextColor.
        if (mMenuItem.selected) {
            mIconView.setTextColor(selectedColor);
            mTextView.setTextColor(selectedColor);
        } else {
            mIconView.setTextColor(mTextColor);
            mTextView.setTextColor(mTextColor);
        }
    }

    @Override
    public void bindData(MenuItem data, boolean shouldShowIcon) {
        mMenuItem = data;
        mShouldShowIcon = shouldShowIcon;
        showData();
    }

    @Override
    public void notifyDataChanged() {
        showData();
    }
}
