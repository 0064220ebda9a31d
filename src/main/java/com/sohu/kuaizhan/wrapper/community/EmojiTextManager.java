/*
 * Connects an emoji panel to an EditText. bind stores the field, switches it to a software layer,
 * wraps it in a BaseInputConnection and registers an EmojiClickHandler on the pager adapter. An
 * emoji click appends the emoji's text as a SpannableString covered by an ImageSpan, so the text
 * holds the code while the view draws an image. A delete click is sent as a DEL key event through
 * the input connection. When a GifDrawable is used, a self-reposting runnable invalidates the
 * EditText every INVILIDATE_INTERVAL milliseconds so its frames are redrawn. bind must run before
 * any click arrives, because the handler reads mEditText and mTextInputConnection.
 */
package com.sohu.kuaizhan.wrapper.community;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.sohu.kuaizhan.wrapper.community.adapter.EmojiPagerAdapter;
import com.sohu.kuaizhan.wrapper.community.model.Emoji;
import com.sohu.kuaizhan.wrapper.community.widget.CommEmojiPanel;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Automatically add emoji to a textview
 *
 */
public class EmojiTextManager  {
    
    private EditText mEditText; // the bound textview
    private BaseInputConnection mTextInputConnection;
    private EmojiPagerAdapter mAdapter;
    private Context mContext;
    /**
     * When false, both emoji and delete clicks are ignored and the field is left unchanged.
     */
    private boolean mAutoAppend = true;
    /**
     * Guards tryStartInvalidate so that only one redraw loop is posted per manager.
     */
    private boolean mStarted = false;
    /**
     * Guards bind so that only one click handler is registered per manager.
     */
    private boolean mBound = false;
    private static final int INVILIDATE_INTERVAL = 100;
    
    private class EmojiClickHandler implements CommEmojiPanel.OnEmojiClickListener {

        @Override
        public void onEmojiClick(Emoji emoji) {
            if (!mAutoAppend) {
                return;
            }
            // Focus is taken before editing so that this field is the active editor.
            if (!mEditText.isFocused()) {
                mEditText.requestFocus();
            }
            
            SpannableString span = new SpannableString(emoji.text);
            ImageSpan imageSpan; 
            if (emoji.rawResId == 0) {
                imageSpan = new ImageSpan(mContext, emoji.resId);
            } else {
                try {
                    GifDrawable gifDrawable = new GifDrawable(mContext.getResources(), emoji.rawResId);
                    // Bounds are a quarter of the GIF's intrinsic size; for example, a 200x160 GIF
                    // is drawn at 50x40.
                    gifDrawable.setBounds(0, 0, gifDrawable.getIntrinsicWidth() / 4, gifDrawable.getIntrinsicHeight() / 4);
                    imageSpan = new ImageSpan(gifDrawable);
                    tryStartInvalidate();
                } catch (Exception e) {
                    imageSpan = new ImageSpan(mContext, emoji.resId);
                }
                
            }
            // The span covers the whole emoji text, from 0 to its length; EXCLUSIVE_EXCLUSIVE
            // keeps text typed just before or after it out of the image span.
            span.setSpan(imageSpan, 0, emoji.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEditText.append(span);
        }

        @Override
        public void onDeleteClick() {
            if (!mAutoAppend) {
                return;
            }
            if (!mEditText.isFocused()) {
                mEditText.requestFocus();
            }
            // Sends a single ACTION_DOWN DEL event through the input connection, which the
            // EditText handles like a backspace press.
            mTextInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        
    }

    /**
     * Only stores the adapter and context; nothing is wired until bind is called.
     */
    public EmojiTextManager(Context context, EmojiPagerAdapter adapter) {
        mAdapter = adapter;
        mContext = context;
    }
    
    /**
     * The handler reads mEditText when a click happens, so it always edits whichever field was
     * bound last; it is registered on the first bind only.
     */
    public void bind(EditText editText) {
        mEditText = editText;
        //关键是下面这句代码，禁掉硬件加速
        mEditText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Passing true makes the connection work on the EditText's own Editable, so the key events
        // it sends change the field's content.
        mTextInputConnection = new BaseInputConnection(editText, true);
        if (!mBound) {
            mBound = true;
            mAdapter.addOnEmojiClickListener(new EmojiClickHandler());
        }
    }
    
    public void setAutoAppend(boolean autoAppend) {
        mAutoAppend = autoAppend;
    }
    
    /**
     * Runs at most once per manager. The posted runnable re-posts itself before each invalidate,
     * so the field is redrawn every 100 ms, ten times a second, for as long as the view's queue
     * runs.
     */
    private void tryStartInvalidate() {
        if (!mStarted) {
            mStarted = true;
            Runnable runnable = new Runnable() {
                
                @Override
                public void run() {
                    mEditText.postDelayed(this, INVILIDATE_INTERVAL);
                    mEditText.invalidate();
                }
            };
            mEditText.post(runnable);
        }
    }
 
}
