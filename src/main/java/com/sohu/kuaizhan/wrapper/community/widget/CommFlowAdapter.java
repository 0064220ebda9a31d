/*
 * Supplies item views to CommFlowLayout and lets the caller refresh a single item. The layout
 * registers itself as listener when the adapter is set.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * CommFlowLayout的适配器
 */
public abstract class CommFlowAdapter {

    private OnDataChangedListener mListener;

    public abstract View getView(View convertView, int position, ViewGroup parent);

    public abstract int getCount();

    /**
     * 刷新一项，position为-1时不刷新
     */
    public void notifyDataChanged(int position) {
        // Does nothing before CommFlowLayout.setAdapter has registered a listener, and for
        // negative positions.
        if (mListener != null && position >= 0) {
            mListener.onDataChanged(position);
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mListener = listener;
    }

    interface OnDataChangedListener {
        void onDataChanged(int position);
    }
}
