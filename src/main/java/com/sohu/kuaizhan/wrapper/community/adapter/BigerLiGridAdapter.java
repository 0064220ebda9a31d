/*
 * Supplies a GridView with one square animated cell per Emoji in the given list. Each cell shows
 * the emoji's raw GIF resource and falls back to its static image when the GIF cannot be decoded.
 * The list is held by reference and indexed directly, so each grid position maps to the list entry
 * at that index.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.sohu.kuaizhan.wrapper.community.model.Emoji;
import com.sohu.kuaizhan.wrapper.community.widget.CommEmojiPanel;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BigerLiGridAdapter extends BaseAdapter {
    private List<Emoji> mBigerLiEmojiList;
    private CommEmojiPanel.OnEmojiClickListener mListener;
    private Context mContext;
    private static final int EMOJI_SIZE_DP = 50;
    private int mEmojiSize;

    public BigerLiGridAdapter(Context context, List<Emoji> bigerLiEmojiList) {
        mBigerLiEmojiList = bigerLiEmojiList;
        mContext = context;
        // Cell edge in pixels, derived once from the 50 dp constant and used as both width and
        // height of every new cell.
        mEmojiSize = DisplayUtil.dip2px(context, EMOJI_SIZE_DP);
    }

    @Override
    public int getCount() {
        return mBigerLiEmojiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBigerLiEmojiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GifImageView gifImageView;
        // Only freshly created views get the square layout params; recycled views keep the params
        // they were given when created.
        if (convertView == null) {
            gifImageView = new GifImageView(mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(mEmojiSize, mEmojiSize);
            gifImageView.setLayoutParams(params);
        } else {
            gifImageView = (GifImageView) convertView;
        }
        Emoji e = (Emoji) getItem(position);
        // A new GifDrawable is decoded on every bind, recycled cells included; an IOException
        // leaves the cell showing the static e.resId instead.
        try {
            GifDrawable gifDrawable = new GifDrawable(mContext.getResources(), e.rawResId);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (IOException ex) {
            gifImageView.setImageResource(e.resId);
        }
        return gifImageView;
    }
}
