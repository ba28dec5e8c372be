// Stands in for the yqritc recyclerview-flexibledivider library (not on Maven Central): the common part of
// its divider decorations, with only the members this app calls.
package com.yqritc.recyclerviewflexibledivider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of {@code size} px after each item but the last, leaving out the positions the
 * VisibilityProvider hides. Horizontal lines go between the rows of a vertical list, vertical lines
 * between the columns of a horizontal one; {@code margin} shortens both ends of each line.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration
{
	public interface VisibilityProvider
	{
		boolean shouldHideDivider(int position, RecyclerView parent);
	}

	private final boolean vertical;
	private final Paint paint = new Paint();
	private final int size;
	private final int margin;
	private final VisibilityProvider visibilityProvider;

	FlexibleDividerDecoration(boolean vertical, int color, int size, int margin, VisibilityProvider visibilityProvider)
	{
		this.vertical = vertical;
		this.paint.setColor(color);
		this.size = size;
		this.margin = margin;
		this.visibilityProvider = visibilityProvider;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		if (!hasDivider(view, parent, state))
		{
			outRect.set(0, 0, 0, 0);
		}
		else if (vertical)
		{
			outRect.set(0, 0, size, 0);
		}
		else
		{
			outRect.set(0, 0, 0, size);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			if (!hasDivider(child, parent, state))
			{
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (vertical)
			{
				int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
				c.drawRect(left, parent.getPaddingTop() + margin, left + size,
						parent.getHeight() - parent.getPaddingBottom() - margin, paint);
			}
			else
			{
				int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
				c.drawRect(parent.getPaddingLeft() + margin, top,
						parent.getWidth() - parent.getPaddingRight() - margin, top + size, paint);
			}
		}
	}

	private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state)
	{
		int position = parent.getChildAdapterPosition(child);
		return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1
				&& (visibilityProvider == null || !visibilityProvider.shouldHideDivider(position, parent));
	}
}
