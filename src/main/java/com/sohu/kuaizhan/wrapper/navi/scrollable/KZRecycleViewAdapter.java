/*
 * Menu titles for a RecyclerView: a horizontal strip of tabs, or the cells of a grid when the
 * layout manager is a GridLayoutManager. The selected item is drawn in the theme colour.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.List;

/**
 * The adapter keeps the caller's list itself rather than a copy, so code that flips the selected
 * flags on those items must call notifyDataSetChanged to repaint the titles.
 */
public class KZRecycleViewAdapter extends RecyclerView.Adapter<KZRecycleViewAdapter.MenuHolder> {

    private Context mContext;

    private List<MenuItem> mMenuItems;

    private int mThemeColor;

    /**
     * Colour for titles that are not selected, read once from the resources in the constructor;
     * selected titles use mThemeColor instead.
     */
    private int mTextColor;

    private OnItemClickListener mListener;

    public KZRecycleViewAdapter(Context context, List<MenuItem> menuItems, int themeColor) {
        mContext = context;
        mMenuItems = menuItems;
        mThemeColor = themeColor;
        mTextColor = context.getResources().getColor(R.color.bottom_bar_text_color);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent passed here is the RecyclerView itself; it is kept so the click handler can
        // pass the same view on to the listener.
        final RecyclerView recyclerView = (RecyclerView) parent;
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15f);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Only side padding of 14dp is set, because the layout params below fix the height.
        int padding = DisplayUtil.dip2px(mContext, 14);
        textView.setPadding(padding, 0, padding, 0);
        // 网格中每格填满一列, 横向列表中按文字宽度排列
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(mContext, 44)));
        } else {
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final MenuHolder holder = new MenuHolder(textView);
        // The handler is attached once per holder, not on every bind, and it reads the position at
        // tap time, so a recycled view reports the item it now shows; a tap while the position is
        // NO_POSITION is dropped.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(recyclerView, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        MenuItem item = mMenuItems.get(position);
        // A null title and an empty title both show as an empty string.
        holder.mTitle.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
        // The colour is set on every bind, in both cases, so a recycled view never keeps the
        // colour of the item it showed before.
        holder.mTitle.setTextColor(item.selected ? mThemeColor : mTextColor);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a position.
        return mMenuItems == null ? 0 : mMenuItems.size();
    }

    /**
     * The holder's whole item view is the title TextView made in onCreateViewHolder.
     */
    static class MenuHolder extends RecyclerView.ViewHolder {
        TextView mTitle;

        MenuHolder(TextView itemView) {
            super(itemView);
            mTitle = itemView;
        }
    }
}
