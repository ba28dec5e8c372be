/*
 * Adds equal left and right space to every RecyclerView item and splits the vertical space so that
 * outer edges and gaps between items come out the same.
 */
package com.obbetix.photopicker.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @description RecyclerView的一个很简单的ItemDecoration
 */

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The adapter position: 0 for the first item and itemCount-1 for the last.
        int position = parent.getChildAdapterPosition(view);
        // With spacing 10, the first item gets top 10 and bottom 5, middle items 5 and 5, and the
        // last 5 and 10. Neighbours therefore sit 5+5=10 apart. An odd spacing such as 9 halves to
        // 4, giving gaps of 8. A single item takes this branch and so has a bottom of only
        // spacing/2.
        if (position == 0) {

            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing / 2;

        } else if (position == parent.getLayoutManager().getItemCount() - 1) {

            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = spacing / 2;
            outRect.bottom = spacing;

        } else {

            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
        }
    }
}
