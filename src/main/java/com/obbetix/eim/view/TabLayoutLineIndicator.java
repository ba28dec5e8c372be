/*
 * Custom view that paints a full-width background bar and a block one tab wide that moves as a
 * ViewPager scrolls. bindViewPager takes the tab count from the pager's adapter and forwards each
 * scroll position to updateIndicator, which redraws the view. Tab width is computed only when the
 * view's size changes, so bindViewPager must run before the view is first laid out for the width
 * to use the real tab count.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.obbetix.eim.R;

public class TabLayoutLineIndicator extends View {

    private static final String TAG = TabLayoutLineIndicator.class.getSimpleName();

    private Paint bgPaint, indicatorPaint;

    private int bgColor, indicatorColor;

    /**
     * Width of one tab in pixels: the view's width divided by tabCount, recomputed in
     * onSizeChanged.
     */
    private float viewWidth, viewHeight, tabWidth = 0;

    private int position;
    /**
     * Fraction of the way from the current page toward the next one, as reported by ViewPager
     * while scrolling.
     */
    private float positionOffset;
    private int tabCount;

    public TabLayoutLineIndicator(Context context) {
        this(context, null);
    }

    public TabLayoutLineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabLayoutLineIndicator);
            // Both colors default to 0.
            indicatorColor = a.getColor(R.styleable.TabLayoutLineIndicator_tliIndicator, 0);
            bgColor = a.getColor(R.styleable.TabLayoutLineIndicator_tliBackground, bgColor);
            a.recycle();
        }

        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        viewHeight = h;
        updateTabWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The block spans exactly one tab and is shifted by the scroll fraction. With tabWidth
        // 100, position 1 and offset 0.5, it is drawn from 150 to 250, halfway between tabs 1 and
        // 2.
        super.onDraw(canvas);

        // draw background
        canvas.drawRect(0, 0, viewWidth, viewHeight, bgPaint);

        // draw selector
        canvas.drawRect(
                position * tabWidth + tabWidth * positionOffset,
                0,
                (position + 1) * tabWidth + tabWidth * positionOffset,
                viewHeight, indicatorPaint);
    }

    private void updateTabWidth() {
        tabWidth = viewWidth / tabCount;
    }

    public void updateIndicator(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    public void bindViewPager(ViewPager viewPager, final TabLayout tabLayout) {
        if (viewPager == null)
            Log.e(TAG, "ViewPager is null");
        else if (tabLayout == null)
            Log.e(TAG, "TabLayout is null");
        else {
            // The tab count is read once, from the adapter's page count at bind time.
            tabCount = viewPager.getAdapter().getCount();
            tabLayout.setSelectedTabIndicatorColor(android.R.color.transparent);
            // Only onPageScrolled is used. It fires throughout swipes and settling, so the block
            // follows the scroll; the other two callbacks are left empty.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    updateIndicator(position, positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }
}
