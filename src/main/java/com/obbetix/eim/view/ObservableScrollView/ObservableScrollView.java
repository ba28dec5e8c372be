/*
 * Turns the scroll view's own touch and scroll hooks into callbacks. A touch down, seen in
 * onInterceptTouchEvent, records the start offset and marks the gesture as dragging and the next
 * scroll as the first. Each onScrollChanged then passes the new top offset with those two flags.
 * Lifting the finger or cancelling the gesture clears dragging and compares the final offset with
 * the one at touch down. Until callbacks are set, nothing is reported and no flag changes.
 */
package com.obbetix.eim.view.ObservableScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.obbetix.eim.view.ObservableListView.ObservableScrollCallbacks;
import com.obbetix.eim.view.ObservableListView.ScrollState;

/**
 * ScrollView that reports its scroll position, touch down and the direction of each finished drag
 * to ObservableScrollCallbacks.
 */
public class ObservableScrollView extends ScrollView {
    private ObservableScrollCallbacks callbacks;
    private boolean firstScroll;
    private boolean dragging;
    private int downScrollY;

    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            // t is the new vertical offset. firstScroll is cleared only after the callback has
            // seen it, so just one scroll per touch down reports true.
            callbacks.onScrollChanged(t, firstScroll, dragging);
            firstScroll = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (callbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The first scroll after a touch down is flagged, as is every scroll while the finger
            // is down.
            firstScroll = dragging = true;
            // Kept so the offset when the finger lifts can be compared with it.
            downScrollY = getScrollY();
            callbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (callbacks != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            int scrollY = getScrollY();
            // Example: scrollY 100 at touch down and 340 at lift gives UP, 40 gives DOWN, and 100
            // gives STOP.
            callbacks.onScrollStateChanged(scrollY > downScrollY ? ScrollState.UP
                    : scrollY < downScrollY ? ScrollState.DOWN : ScrollState.STOP);
        }
        return super.onTouchEvent(ev);
    }
}
