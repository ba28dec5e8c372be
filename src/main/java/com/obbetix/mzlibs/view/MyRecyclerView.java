/*
 * Passes every size change to one optional listener after RecyclerView has handled it.
 */
package com.obbetix.mzlibs.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that reports its size changes, e.g. when the soft keyboard shrinks it.
 */
public class MyRecyclerView extends RecyclerView {

    /**
     * Holds a single listener; a later set replaces it, and null removes it.
     */
    private OnSizeChangedListener onSizeChanged;

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChanged(OnSizeChangedListener listener) {
        this.onSizeChanged = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first, so RecyclerView has handled the new size before the listener is
        // called.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChanged != null) {
            onSizeChanged.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
