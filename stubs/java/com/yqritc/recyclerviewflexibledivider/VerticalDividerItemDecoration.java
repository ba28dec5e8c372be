// Stands in for the yqritc recyclerview-flexibledivider library (not on Maven Central): lines between the
// columns of a horizontal list, with only the builder members this app calls.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Color;

public class VerticalDividerItemDecoration extends FlexibleDividerDecoration
{
	VerticalDividerItemDecoration(Builder builder)
	{
		super(true, builder.color, builder.size, 0, null);
	}

	public static class Builder
	{
		private int color = Color.LTGRAY;
		private int size = 1;

		public Builder(Context context)
		{
		}

		public Builder color(int color)
		{
			this.color = color;
			return this;
		}

		public Builder size(int size)
		{
			this.size = size;
			return this;
		}

		public VerticalDividerItemDecoration build()
		{
			return new VerticalDividerItemDecoration(this);
		}
	}
}
