/*
 * setViewPager builds one tab per adapter page and registers the strip as the pager's page-change
 * listener. From then on, onPageScrolled stores the left page and the fraction that onDraw uses to
 * slide the indicator between two tabs. onPageSelected marks the selected tab and scrolls it into
 * view. The tabs share the width equally, and a click on a tab moves the pager to that page.
 */
package com.obbetix.mzlibs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page in a LinearLayout (the strip's only child), the
 * selected tab marked by a line under it that follows the scroll. A pager adapter that implements
 * CustomTabProvider supplies its own tab views; otherwise each tab shows the page title.
 */
public class AdvancedPagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Holds the tabs in page order, so a child index equals a page position in every lookup below.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * The left page of the current scroll and the fraction toward the next page; both are set by
     * onPageScrolled and read by onDraw.
     */
    private int currentPosition;
    private float currentPositionOffset;

    public AdvancedPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to the strip's width, so the weighted tabs share
        // it when their content alone would be narrower.
        setFillViewport(true);
        // Without this the view skips onDraw and the indicator is never drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 2 dp in pixels, e.g. 6 px at density 3; the cast truncates.
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFFE67F3D);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        currentPosition = pager.getCurrentItem();
        PagerAdapter adapter = pager.getAdapter();
        // Clears the tabs of any earlier call so that rebuilding does not duplicate them.
        tabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).getTabView(i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                tab = text;
            }
            // The loop index is copied into a final local so that each click listener keeps its
            // own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvancedPagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the container.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Compares with the pager's current item, not currentPosition, because during a scroll
            // currentPosition is the page on the left.
            tabsContainer.getChildAt(i).setSelected(i == pager.getCurrentItem());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Moves both edges toward the next tab: tabs at 0–100 and 100–200 with offset 0.25 give an
        // indicator from 25 to 125. On the last page there is no next tab, so the indicator stays
        // put.
        if (next != null && currentPositionOffset > 0f) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // Drawn along the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentPositionOffset = positionOffset;
        // Redraws on every scroll step so the indicator follows the drag.
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        updateSelection();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the selected tab's left edge meets the strip's left edge, as far as the
            // scroll range allows.
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface CustomTabProvider {
        /**
         * setViewPager calls this once per page. The returned view then gets a click listener and
         * equal-width layout params, which replace any it had.
         */
        View getTabView(int position);
    }
}
