/*
 * Single-line TextView that scrolls its text as a marquee by always reporting itself focused.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class ScrollingTextView extends TextView implements OnClickListener {
    public ScrollingTextView(Context context) {
        super(context);
        initScrolling();
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrolling();
    }

    public ScrollingTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initScrolling();
    }

    public void initScrolling() {
        setLines(1);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    /**
     * TextView runs a marquee only while focused, so returning true keeps it scrolling without
     * real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // When this view is used as a click listener, it reapplies the marquee and redraws.
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.invalidate();
    }
}
