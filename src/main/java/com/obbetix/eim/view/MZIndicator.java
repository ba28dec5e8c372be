/*
 * Two-button segmented control that mirrors and drives a two-page ViewPager. After setViewPager,
 * it highlights the button for the pager's current page and follows each selection through
 * onPageSelected. Tapping the unselected button moves the pager to page 0 or 1 with smooth
 * scrolling. setupButtonStatus is the one place that sets the selected flag and text colors, and
 * onClick relies on that flag to ignore taps on the active button.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbetix.eim.R;

public class MZIndicator extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private Button leftButton;

    /**
     * Colors are resolved in field initializers, which run after the LinearLayout constructor, so
     * resources are already available.
     */
    private int selectedColor = getResources().getColor(R.color.white_four);
    private int unselectedColor = getResources().getColor(R.color.black_four);
    private Button rightButton;
    private View rootView;

    public MZIndicator(Context context) {
        this(context, null);
    }

    public MZIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_indicator, this, true);
        bindButtons();
    }

    private void bindButtons() {
        leftButton = (Button) rootView.findViewById(R.id.seg_btn_left);
        rightButton = (Button) rootView.findViewById(R.id.seg_btn_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }


    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Syncing the buttons before registering the listener shows the right highlight at once,
        // without waiting for the first page change.
        setupButtonStatus(this.viewPager.getCurrentItem());
        this.viewPager.addOnPageChangeListener(this);
    }

    /**
     * Needs at least two titles: index 0 labels the left button and index 1 the right; a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    public void setTitles(String[] titles) {
        leftButton.setText(titles[0]);
        rightButton.setText(titles[1]);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setupButtonStatus(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setupButtonStatus(int position) {
        // Any page other than 0 selects the right button, so with a pager of more than two pages,
        // page 2 also highlights the right one.
        if (position == 0) {
            rightButton.setSelected(false);
            rightButton.setTextColor(unselectedColor);
            leftButton.setSelected(true);
            leftButton.setTextColor(selectedColor);
        } else {
            leftButton.setSelected(false);
            leftButton.setTextColor(unselectedColor);
            rightButton.setSelected(true);
            rightButton.setTextColor(selectedColor);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.seg_btn_left) {
            if (!v.isSelected() && viewPager != null) {
                viewPager.setCurrentItem(0, true);
            }
        } else if (v.getId() == R.id.seg_btn_right) {
            if (!v.isSelected() && viewPager != null) {
                viewPager.setCurrentItem(1, true);
            }
        }
    }
}
