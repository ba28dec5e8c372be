/*
 * Listener contract for scroll offset changes, scroll state changes and down touch events.
 */
package com.obbetix.eim.view.ObservableListView;

public interface ObservableScrollCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onScrollStateChanged(ScrollState scrollState);

    void onDownMotionEvent();

}
