/*
 * Tap on an item of a KZRecycleViewAdapter.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClick(RecyclerView recyclerView, int position);
}
