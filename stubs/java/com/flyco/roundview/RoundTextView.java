/*
 * Stand-in for FlycoRoundView's RoundTextView: a TextView whose solid background colour, if it has
 * one, is drawn as a rounded rectangle with corners of half its height.
 */
package com.flyco.roundview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTextView extends TextView
{
	private GradientDrawable roundBackground;

	public RoundTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The library's rv_ attributes (corner radius, stroke, press colours) are not read here.
		if (getBackground() instanceof ColorDrawable) {
			roundBackground = new GradientDrawable();
			roundBackground.setColor(((ColorDrawable) getBackground()).getColor());
			setBackground(roundBackground);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (roundBackground != null) {
			roundBackground.setCornerRadius(h / 2f);
		}
	}
}
