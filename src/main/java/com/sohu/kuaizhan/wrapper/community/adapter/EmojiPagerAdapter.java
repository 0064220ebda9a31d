/*
 * Builds a fixed four-page emoji keyboard. Pages 0 and 1 split the Hu emoji list across 9-column
 * grids, and pages 2 and 3 split the BigerLi list across 6-column grids. Each page's GridView is
 * created on its first instantiateItem, cached in mViewList and added to the container at that
 * moment. destroyItem leaves the grid in place, so later calls just return the cached one. Taps on
 * any grid go to every listener registered through addOnEmojiClickListener, and the delete cell on
 * the Hu pages is routed to onDeleteClick.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.EmojiManager;
import com.sohu.kuaizhan.wrapper.community.model.Emoji;
import com.sohu.kuaizhan.wrapper.community.widget.CommEmojiPanel;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {
    private static final int HU_COLUMN = 9;
    /**
     * 27 cells is 3 rows of 9; the last cell on each Hu page is the delete key, so page 0 holds 26
     * emoji.
     */
    private static final int HU_PAGE_SIZE = 27;
    private static final int BIGERLI_COLUMN = 6;
    private static final int BIGERLI_PAGE_SIZE = 12;
    private List<Emoji> mAllHuEmojiList;
    private List<Emoji> mAllBigerLiList;
    private GridView[] mViewList;
    private Context mContext;
    /**
     * Read by every page's click handler at tap time, so a listener added after the grids are
     * built still receives taps.
     */
    private List<CommEmojiPanel.OnEmojiClickListener> mListenerList = new ArrayList<>();
    private int mGridSize;
    private int mPaddingSize;
    private int mHuVertialSpacing;
    private int mBigerVertialSpacing;
    private static final int GRID_SIZE_DP = 115;
    private static final int GRID_PADDING_DP = 18;
    private static final int GRID_VERTIAL_HU_SPACING_DP = 20;
    private static final int GRID_VERTIAL_BIGERLI_SPACING_DP = 10;


    public EmojiPagerAdapter(Context context) {
        mAllHuEmojiList =  EmojiManager.getInstance().getHuEmoji();
        mAllBigerLiList = EmojiManager.getInstance().getBigerLiEmoji();
        mContext = context;
        mGridSize = DisplayUtil.dip2px(context, GRID_SIZE_DP);
        mPaddingSize = DisplayUtil.dip2px(context, GRID_PADDING_DP);
        mHuVertialSpacing = DisplayUtil.dip2px(context, GRID_VERTIAL_HU_SPACING_DP);
        mBigerVertialSpacing = DisplayUtil.dip2px(context, GRID_VERTIAL_BIGERLI_SPACING_DP);
        // Sized from getCount(), giving one cache slot per page.
        mViewList = new GridView[getCount()];
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the GridView itself as the page key, so an identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A non-null slot means the grid already exists and was already added to the container, so
        // creating and adding are skipped together.
        if (mViewList[position] == null) {
            mViewList[position] = new GridView(mContext);
            mViewList[position].setCacheColorHint(mContext.getResources().getColor(R.color.transparent));
            mViewList[position].setSelector(R.color.transparent);
            mViewList[position].setPadding(mPaddingSize, 0, mPaddingSize, 0);
            mViewList[position].setVerticalScrollBarEnabled(false);
            if (position < 2) {
                mViewList[position].setNumColumns(HU_COLUMN);
                mViewList[position].setVerticalSpacing(mHuVertialSpacing);
                final List<Emoji> emojiList = new ArrayList<>();
                if (position == 0) {
                    // Needs at least 26 Hu entries, or get(i) throws; page 0 holds indices 0–25
                    // plus delete, and page 1 starts at index 26.
                    for (int i = 0; i < HU_PAGE_SIZE - 1; i++) {
                        emojiList.add(mAllHuEmojiList.get(i));
                    }
                    emojiList.add(new Emoji(R.drawable.emoji_delete));
                } else {
                    for (int i = HU_PAGE_SIZE - 1; i < mAllHuEmojiList.size(); i++) {
                        emojiList.add(mAllHuEmojiList.get(i));
                    }
                    emojiList.add(new Emoji(R.drawable.emoji_delete));
                }
                mViewList[position].setAdapter(new HuGridAdapter(mContext, emojiList));
                mViewList[position].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mListenerList.size() > 0) {
                            for (CommEmojiPanel.OnEmojiClickListener l:mListenerList) {
                                Emoji e = emojiList.get(position);
                                if (e.deleteButton) {
                                    l.onDeleteClick();
                                } else {
                                    l.onEmojiClick(emojiList.get(position));
                                }
                            }
                        }
                    }
                });
            } else {
                mViewList[position].setNumColumns(BIGERLI_COLUMN);
                mViewList[position].setVerticalSpacing(mBigerVertialSpacing);
                final List<Emoji> bigerList = new ArrayList<>();
                if (position == 2) {
                    // Needs at least 12 BigerLi entries, or get(i) throws; page 3 receives every
                    // entry from index 12 on.
                    for (int i = 0; i < BIGERLI_PAGE_SIZE; i++) {
                        bigerList.add(mAllBigerLiList.get(i));
                    }
                } else {
                    for (int i = BIGERLI_PAGE_SIZE; i < mAllBigerLiList.size(); i++) {
                        bigerList.add(mAllBigerLiList.get(i));
                    }
                }

                mViewList[position].setAdapter(new BigerLiGridAdapter(mContext, bigerList));
                mViewList[position].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mListenerList.size() > 0) {
                            for (CommEmojiPanel.OnEmojiClickListener l:mListenerList) {
                                l.onEmojiClick(bigerList.get(position));
                            }
                        }
                    }
                });
            }
            // The grid spans the full width and is mGridSize pixels tall.
            container.addView(mViewList[position], ViewGroup.LayoutParams.MATCH_PARENT, mGridSize);
        }
        return mViewList[position];
    }

    /**
     * Does nothing, so the page view stays attached and the cached grid in mViewList can be
     * returned again without being re-added.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    public void addOnEmojiClickListener(CommEmojiPanel.OnEmojiClickListener listener) {
        // Listeners accumulate, and adding the same one twice makes it receive each tap twice.
        mListenerList.add(listener);
    }
}
