package com.obbetix.mzlibs.adapter;

import android.view.View;

/**
 * Holds the long-click callback of the swipe adapters (see SwipeHeaderFooterAdapter).
 */
public class BaseSwipeRecyclerAdapter {

    public interface OnSwipeItemLongClickListener {
        /**
         * Receives the index into the data list, with the header not counted.
         */
        void onClick(View view, int position);
    }
}
