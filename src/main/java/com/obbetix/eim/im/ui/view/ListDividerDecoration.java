/*
 * Draws horizontal divider lines between RecyclerView rows, inset from the left and right by
 * margins given in dp, by overriding drawVertical of ItemDividerDecoration; context and divider
 * come from that base class. By default the left inset is 70dp and the right inset is 0.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbetix.eim.view.ItemDividerDecoration;
import com.obbetix.mzlibs.util.DensityUtil;

public class ListDividerDecoration extends ItemDividerDecoration {
    private int leftMargin = 70;
    private int rightMargin = 0;

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    public ListDividerDecoration(Context context, int orientation, int leftMargin) {
        super(context, orientation);
        this.leftMargin = leftMargin;
    }

    /**
     * Margins in dp, e.g. 47 and 10 inset the divider 47dp from the left and 10dp from the right.
     */
    public ListDividerDecoration(Context context, int orientation, int leftMargin, int rightMargin) {
        this(context, orientation, leftMargin);
        this.rightMargin = rightMargin;
    }

    @Override
    public void drawVertical(Canvas c, RecyclerView parent) {
        // The dp margins are converted to pixels at each draw; for example, zero padding with
        // leftMargin 70 puts the line start 70dp in from the left edge.
        final int left = parent.getPaddingLeft() + DensityUtil.dipToPx(context, leftMargin);
        final int right = parent.getWidth() - parent.getPaddingRight() - DensityUtil.dipToPx(context, rightMargin);
        final int childCount = parent.getChildCount();
        // Stops one short of childCount, so the last attached child gets no line below it; only
        // children currently laid out are covered.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The line starts just below the child's bottom margin and is as tall as the divider
            // drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
