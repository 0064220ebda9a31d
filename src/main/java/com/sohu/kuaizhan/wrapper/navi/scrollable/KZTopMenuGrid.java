/*
 * The show-all grid of the top menu strip: four titles a row, dropped into the given container by
 * show and taken out by dismiss. A tap selects the item, closes the grid and tells the listener.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;

import java.util.List;

public class KZTopMenuGrid {

    /**
     * Columns per row: with 10 items the grid shows 3 rows of 4, 4 and 2.
     */
    private static final int SPAN_COUNT = 4;

    private FrameLayout mContainer;

    /**
     * The grid is built once in the constructor and reused, so every show adds back the same view
     * and adapter.
     */
    private RecyclerView mGridView;

    private KZRecycleViewAdapter mAdapter;

    private OnSelectListener mListener;

    public KZTopMenuGrid(Context context, FrameLayout container, final List<MenuItem> menuItems, int themeColor) {
        mContainer = container;
        mGridView = new RecyclerView(context);
        mGridView.setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        mGridView.setBackgroundResource(R.color.white);
        mAdapter = new KZRecycleViewAdapter(context, menuItems, themeColor);
        mGridView.setAdapter(mAdapter);
        // The steps run in this order: update the flags, repaint, remove the grid, then call the
        // listener, so the listener sees the new selection with the grid already closed.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position) {
                select(menuItems, position);
                notifyDataSetChanged();
                dismiss();
                if (mListener != null) {
                    mListener.onSelected(position);
                }
            }
        });
    }

    /**
     * 单选: 只有position处的菜单被选中
     */
    static void select(List<MenuItem> menuItems, int position) {
        // Every item is written, so an earlier selection is cleared; with 3 items and position 1
        // the flags become false, true, false, and a position out of range clears them all.
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).selected = i == position;
        }
    }

    public void show() {
        // Adding a view that already has a parent throws, so a second show while the grid is up
        // does nothing.
        if (mGridView.getParent() == null) {
            mContainer.addView(mGridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void dismiss() {
        // The grid stays built after removal, with its adapter and listener, ready for the next
        // show.
        mContainer.removeView(mGridView);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }
}
