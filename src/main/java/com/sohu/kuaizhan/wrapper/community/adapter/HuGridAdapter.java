/*
 * Supplies a GridView with one fixed-size square ImageView per Emoji, drawing each entry's static
 * resId. Positions index the given list directly, and the item id is the position itself.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.community.model.Emoji;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.List;

public class HuGridAdapter extends BaseAdapter {
    private List<Emoji> mHuEmojiList;
    private Context mContext;
    private static final int EMOJI_SIZE_DP = 25;
    private int mEmojiSize;

    public HuGridAdapter(Context context, List<Emoji> huEmojiList) {
        mHuEmojiList = huEmojiList;
        mContext = context;
        // Edge length in pixels for every cell, derived once from the 25 dp constant.
        mEmojiSize = DisplayUtil.dip2px(context, EMOJI_SIZE_DP);
    }

    @Override
    public int getCount() {
        return mHuEmojiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHuEmojiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Square params are set only when a view is created; recycled ImageViews already carry
        // them, so only the image resource is rebound.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(mEmojiSize, mEmojiSize);
            imageView.setLayoutParams(params);
        } else {
            imageView = (ImageView) convertView;
        }
        Emoji e = (Emoji) getItem(position);
        imageView.setImageResource(e.resId);
        return imageView;
    }
}
