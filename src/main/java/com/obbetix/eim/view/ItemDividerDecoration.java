/*
 * Draws the theme's listDivider drawable below and/or to the right of each RecyclerView child, and
 * reserves matching space through item offsets. The default orientation of -1 draws both lines,
 * which suits grids such as the GiftPagerView pages. A LinearLayoutManager orientation keeps only
 * one: VERTICAL draws lines under children, HORIZONTAL draws bars to their right.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

  private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

  protected Context context;
  protected Drawable divider;
  // -1: both dividers (grid); LinearLayoutManager.VERTICAL / HORIZONTAL: only the one between rows
  // / columns
  private int orientation = -1;

  public ItemDividerDecoration(Context context, int orientation) {
    this(context);
    this.orientation = orientation;
  }

  public ItemDividerDecoration(Context context) {
    this.context = context;
    // The divider comes from the theme of the given context, so its size depends on that theme.
    TypedArray a = context.obtainStyledAttributes(ATTRS);
    divider = a.getDrawable(0);
    a.recycle();
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    // drawVertical paints the line under each child (the separator for a vertical list), and
    // drawHorizontal paints the bar on its right; each is skipped for the opposite orientation.
    if (orientation != LinearLayoutManager.HORIZONTAL) drawVertical(c, parent);
    if (orientation != LinearLayoutManager.VERTICAL) drawHorizontal(c, parent);
  }

  public void drawVertical(Canvas c, RecyclerView parent) {
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
          .getLayoutParams();
      final int left = child.getLeft() - params.leftMargin;
      // The bottom line runs an extra divider width to the right so it meets the right-hand bar at
      // the corner. For example, a child spanning x 0..100 with a 2 px divider gets a line
      // spanning x 0..102.
      final int right = child.getRight() + params.rightMargin
          + divider.getIntrinsicWidth();
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  public void drawHorizontal(Canvas c, RecyclerView parent) {
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
          .getLayoutParams();
      final int top = child.getTop() - params.topMargin;
      final int bottom = child.getBottom() + params.bottomMargin;
      // The bar starts at the child's right edge plus its margin and covers the child's full
      // height including margins.
      final int left = child.getRight() + params.rightMargin;
      final int right = left + divider.getIntrinsicWidth();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                             RecyclerView.State state) {
    // Right inset is the divider width and bottom inset the divider height, each zeroed for the
    // orientation that doesn't draw it; with a 2 px divider, VERTICAL gives (0,0,0,2) and -1 gives
    // (0,0,2,2).
    outRect.set(0, 0, orientation == LinearLayoutManager.VERTICAL ? 0 : divider.getIntrinsicWidth(),
        orientation == LinearLayoutManager.HORIZONTAL ? 0 : divider.getIntrinsicHeight());
  }
}
