/*
 * The container of the web view, with the support library's pull-to-refresh: setTarget names the
 * view whose scroll position decides whether a pull starts a refresh, and onRefreshingComplete ends
 * a refresh when the page has loaded or failed.
 */
package com.sohu.kuaizhan.wrapper.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class SwipeRefresh extends SwipeRefreshLayout {

    public SwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTarget(final View target) {
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return target.canScrollVertically(-1);
            }
        });
    }

    public void onRefreshingComplete(boolean success) {
        setRefreshing(false);
    }

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }
}
