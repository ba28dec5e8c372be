// Stands in for the yqritc recyclerview-flexibledivider library (not on Maven Central): lines between the rows
// of a vertical list, with only the builder members this app calls.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration
{
	HorizontalDividerItemDecoration(Builder builder)
	{
		super(false, builder.color, builder.size, builder.margin, builder.visibilityProvider);
	}

	public static class Builder
	{
		private final Context context;
		private int color = Color.LTGRAY;
		private int size = 1;
		private int margin;
		private VisibilityProvider visibilityProvider;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder color(int color)
		{
			this.color = color;
			return this;
		}

		public Builder colorResId(int colorResId)
		{
			return color(ContextCompat.getColor(context, colorResId));
		}

		public Builder size(int size)
		{
			this.size = size;
			return this;
		}

		public Builder margin(int margin)
		{
			this.margin = margin;
			return this;
		}

		public Builder visibilityProvider(VisibilityProvider visibilityProvider)
		{
			this.visibilityProvider = visibilityProvider;
			return this;
		}

		public HorizontalDividerItemDecoration build()
		{
			return new HorizontalDividerItemDecoration(this);
		}
	}
}
