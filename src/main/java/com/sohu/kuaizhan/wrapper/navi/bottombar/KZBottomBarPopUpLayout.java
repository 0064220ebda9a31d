/*
 * A row of the bottom bar's "more" popup: the item title only, in the selection colour of the
 * bottom bar when the item is selected.
 */
package com.sohu.kuaizhan.wrapper.navi.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

public class KZBottomBarPopUpLayout extends FrameLayout implements SelectableView {

    private static final int LEFT_PADDING_DP = 19;

    private TextView mTextView;

    private int mTextColor;

    private int mSelectColor;

    private MenuItem mMenuItem;

    public KZBottomBarPopUpLayout(Context context, int textColor) {
        super(context);
        mTextColor = textColor;
        // 与底部导航相同: 深色导航栏上选中为白色, 否则为主题色
        mSelectColor = KZApplication.getInstance().mThemeColor;
        if (KZApplication.getInstance().mTextColor == Color.parseColor("#333333")) {
            mSelectColor = context.getResources().getColor(R.color.bottom_bar_text_default_color);
        }
        mTextView = new TextView(context);
        mTextView.setTextSize(14f);
        mTextView.setMaxLines(1);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setPadding(DisplayUtil.dip2px(context, LEFT_PADDING_DP), 0, 0, 0);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void bindData(MenuItem data, boolean shouldShowIcon) {
        mMenuItem = data;
        notifyDataChanged();
    }

    @Override
    public void notifyDataChanged() {
        mTextView.setText(TextUtils.isEmpty(mMenuItem.title) ? "" : mMenuItem.title);
        mTextView.setTextColor(mMenuItem.selected ? mSelectColor : mTextColor);
    }
}
