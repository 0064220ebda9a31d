/*
 * A centered TextView without font padding that uses a shared custom typeface when one is
 * available, and is likely meant to draw glyph icons.
 */
package com.sohu.kuaizhan.wrapper.navi.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;

public class KZTextView extends TextView {

    public KZTextView(Context context) {
        this(context, null);
    }

    public KZTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KZTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Skips the typeface setup in the layout editor preview, where the app singletons are not
        // available.
        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        // The typeface manager's font comes first, then the application's icon typeface; if
        // neither is set, the default font stays.
        if(TypeFaceManager.getInstance().hasTypeFace){
            setTypeface(TypeFaceManager.getInstance().typeface);
        }else if (KZApplication.getInstance().mIconTypeFace != null){
            setTypeface(KZApplication.getInstance().mIconTypeFace);
        }
    }
}
