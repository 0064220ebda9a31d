/*
 * Emoji picker shown while writing a comment. It holds a ViewPager of emoji pages, two set labels
 * and two page dots. Pages below 2 belong to the default set and pages from 2 up belong to the
 * second set. Tapping a label jumps to the first page of its set, and each page change recolours
 * the labels and dots. Emoji taps reach callers through the pager adapter, and bindEditText hands
 * that adapter to an EmojiTextManager tied to an EditText.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.EmojiTextManager;
import com.sohu.kuaizhan.wrapper.community.adapter.EmojiPagerAdapter;
import com.sohu.kuaizhan.wrapper.community.model.Emoji;
import com.sohu.kuaizhan.wrapper.navi.drawer.CircleImageView;

/**
 * 描述：评论时弹起的表情选择view
 */
public class CommEmojiPanel extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TextView mDetaultEmojiTextView;
    private TextView mBigerLiEmojiTextView;
    private ViewPager mEmojiViewPager;
    private CircleImageView mFirstIndicator;
    private CircleImageView mSecondIndicator;

    private EmojiPagerAdapter mEmojiPagerAdapter;
    private EmojiTextManager mManager;

    /**
     * Last selected page, written by onPageSelected. onClick reads it to skip setCurrentItem when
     * the requested set is already showing.
     */
    private int mCurrentPosition = 0;
    private Context mContext;

    /**
     * Two drawables swapped between the two dots. Selected uses comm_bridge_color and unselected
     * uses comm_second_text, the same colours as the label text.
     */
    private ColorDrawable mSelectedDrawable;
    private ColorDrawable mUnSelectedDrawable;

    /**
     * Pages below BIGERLI_POSITION are the default set, and HU_POSITION is that set's first page.
     */
    private static final int HU_POSITION = 0;
    private static final int BIGERLI_POSITION = 2;

    public CommEmojiPanel(Context context) {
        this(context, null);
    }

    public CommEmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mSelectedDrawable = new ColorDrawable(getResources().getColor(R.color.comm_bridge_color));
        mUnSelectedDrawable = new ColorDrawable(getResources().getColor(R.color.comm_second_text));

        View emojiPanel = LayoutInflater.from(context).inflate(R.layout.view_emoji, null);
        // The layout is inflated with no parent and then added filling this panel in both
        // directions, so the size comes from these params.
        addView(emojiPanel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mDetaultEmojiTextView = (TextView) emojiPanel.findViewById(R.id.tv_default_emoji);
        mBigerLiEmojiTextView = (TextView) emojiPanel.findViewById(R.id.tv_bigerli_emoji);
        mEmojiViewPager = (ViewPager) emojiPanel.findViewById(R.id.emoji_viewpager);
        mFirstIndicator = (CircleImageView) emojiPanel.findViewById(R.id.page_1_indicator);
        mSecondIndicator = (CircleImageView) emojiPanel.findViewById(R.id.page_2_indicator);

        mEmojiPagerAdapter = new EmojiPagerAdapter(context);

        mEmojiViewPager.setAdapter(mEmojiPagerAdapter);
        mEmojiViewPager.addOnPageChangeListener(this);

        mDetaultEmojiTextView.setOnClickListener(this);
        mBigerLiEmojiTextView.setOnClickListener(this);

        // The dots start in the page-0 state. The label colours are left as the layout sets them
        // until the first page change.
        mFirstIndicator.setImageDrawable(mSelectedDrawable);
        mSecondIndicator.setImageDrawable(mUnSelectedDrawable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_default_emoji:
                // From page 3, tapping the default label jumps to page 0. From page 1 nothing
                // happens, because the default set is already showing.
                if (mCurrentPosition >= BIGERLI_POSITION) {
                    mEmojiViewPager.setCurrentItem(HU_POSITION);
                }
                break;
            case R.id.tv_bigerli_emoji:
                if (mCurrentPosition < BIGERLI_POSITION) {
                    mEmojiViewPager.setCurrentItem(BIGERLI_POSITION);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the listener to the pager adapter, which dispatches the emoji and delete taps. The
     * panel itself keeps no listener.
     */
    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        mEmojiPagerAdapter.addOnEmojiClickListener(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        // Example: page 3 highlights the second-set label and greys the default one; page 1 does
        // the reverse.
        if (position >= BIGERLI_POSITION) {
            mDetaultEmojiTextView.setTextColor(mContext.getResources().getColor(R.color.comm_second_text));
            mBigerLiEmojiTextView.setTextColor(mContext.getResources().getColor(R.color.comm_bridge_color));
        } else {
            mDetaultEmojiTextView.setTextColor(mContext.getResources().getColor(R.color.comm_bridge_color));
            mBigerLiEmojiTextView.setTextColor(mContext.getResources().getColor(R.color.comm_second_text));
        }
        handleIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void handleIndicator(int position) {
        // Pages 0 and 2 light the first dot and any other page lights the second. So page 1 or
        // page 3 lights the second dot, treating each set as two pages.
        if (position == HU_POSITION || position == BIGERLI_POSITION) {
            mFirstIndicator.setImageDrawable(mSelectedDrawable);
            mSecondIndicator.setImageDrawable(mUnSelectedDrawable);
        } else {
            mFirstIndicator.setImageDrawable(mUnSelectedDrawable);
            mSecondIndicator.setImageDrawable(mSelectedDrawable);
        }
    }

    /**
     * onEmojiClick carries the chosen emoji and onDeleteClick reports the delete key. Both are
     * registered through setOnEmojiClickListener.
     */
    public interface OnEmojiClickListener {
        void onEmojiClick(Emoji emoji);
        void onDeleteClick();
    }

    /**
     * Each call builds a new manager and keeps only that one, so later setAutoAppend calls affect
     * only the most recently bound EditText.
     */
    public void bindEditText(EditText editText) {
        mManager = new EmojiTextManager(mContext, mEmojiPagerAdapter);
        mManager.bind(editText);
    }

    /**
     * Does nothing before bindEditText, since mManager stays null until then.
     */
    public void setAutoAppend(boolean autoAppend) {
        if (mManager != null) {
            mManager.setAutoAppend(autoAppend);
        }
    }
}
