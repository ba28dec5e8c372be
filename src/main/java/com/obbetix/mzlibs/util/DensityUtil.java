/*
 * Converts dp and sp lengths to pixels using the context's display metrics, and rebuilds a colour
 * with a new alpha. Every integer dp converter and alias ends in dpToPx, so changing its rounding
 * changes them all.
 */
package com.obbetix.mzlibs.util;

import android.content.Context;
import android.graphics.Color;

/**
 * dp/sp to pixel conversions. The int results round to the nearest pixel.
 */
public class DensityUtil {

    public static float dpToPxF(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values, e.g. 10 dp at density 2.75 is 27.5,
        // giving 28. The cast truncates toward zero, so a negative result such as -1.2 becomes 0.
        return (int) (dpToPxF(context, dp) + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity also includes the user's font-size setting, so one sp can give more pixels
        // than one dp.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The colour with its alpha replaced by alpha (0..1), e.g. 0.5 gives half transparent.
     */
    public static int getColorWithAlpha(float alpha, int color) {
        // Alpha is clamped to 0..1 before scaling, and the cast truncates, so 0.5 gives 127, not
        // 128.
        int a = (int) (Math.min(1f, Math.max(0f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int applyAlpha(float alpha, int color) {
        return getColorWithAlpha(alpha, color);
    }
}
