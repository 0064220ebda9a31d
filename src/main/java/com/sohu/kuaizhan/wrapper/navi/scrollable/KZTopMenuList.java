/*
 * The drop-down menu list under the top bar, rows as in the drawer (icon, title, selection mark),
 * added to the given container by show and taken out by dismiss. A tap selects the item, closes
 * the list and tells the listener.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;

import java.util.List;

public class KZTopMenuList {

    private FrameLayout mContainer;

    private ListView mListView;

    private KZDrawerMenuAdapter mAdapter;

    private OnSelectListener mListener;

    public KZTopMenuList(Context context, FrameLayout container, final List<MenuItem> menuItems, int themeColor,
                         boolean showIcon) {
        mContainer = container;
        mListView = new ListView(context);
        mListView.setBackgroundResource(R.color.white);
        mAdapter = new KZDrawerMenuAdapter(context, menuItems, themeColor, showIcon);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KZTopMenuGrid.select(menuItems, position);
                notifyDataSetChanged();
                dismiss();
                if (mListener != null) {
                    mListener.onSelected(position);
                }
            }
        });
    }

    public void show() {
        if (mListView.getParent() == null) {
            mContainer.addView(mListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void dismiss() {
        mContainer.removeView(mListView);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }
}
