/*
 * Draws a row of dots centred in the view, one per adapter page, with a filled dot over the
 * current page. setViewPager registers the indicator as the pager's page-change listener.
 * Depending on snap, onPageScrolled or onPageSelected then updates currentPage and pageOffset, and
 * onDraw turns them into the filled dot's position.
 */
package com.obbetix.mzlibs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面圆点指示器. The page count is read from the pager's adapter at draw time, so the pages may be
 * added after setViewPager. With snap the filled dot jumps on page change instead of following the
 * scroll.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3 dp in pixels; the dot spacing and the measured height are both derived from it.
     */
    private final float radius;
    private ViewPager viewPager;
    private boolean snap;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.parseColor("#FFCCCCCC"));
        fillPaint.setColor(Color.parseColor("#FF888888"));
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregisters from the previous pager so that a replaced pager no longer moves the dots.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Starts at the pager's current item so the filled dot is correct before any scroll event.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    /**
     * Returns zero when there is no pager or no adapter, and onDraw then draws nothing.
     */
    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits one dot plus vertical padding and one spare pixel: at density 2, radius 6 gives 13
        // px plus padding. resolveSize lets an exact or smaller parent spec win.
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float spacing = radius * 3;
        // Centres the row: a width of 100, 3 pages and radius 3 give spacing 9 and dots at 41, 50
        // and 59.
        float left = (getWidth() - spacing * (count - 1)) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, radius, pagePaint);
        }
        // Without snap, page 0 with offset 0.5 puts the filled dot at 45.5 in that example,
        // halfway between the first two dots.
        float position = snap ? currentPage : currentPage + pageOffset;
        canvas.drawCircle(left + position * spacing, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // In snap mode scrolling is ignored, so the dot moves only when a page is selected.
        if (!snap) {
            currentPage = position;
            pageOffset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (snap) {
            currentPage = position;
            // Clears any offset left over from earlier non-snap scrolling.
            pageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
