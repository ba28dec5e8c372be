/*
 * Keeps a frame layout close to a fixed width-to-height ratio. It measures normally, and if the
 * measured ratio is off by more than about 1%, it shrinks one side to match and measures again
 * with exact sizes. setAspectRatio changes the target and requests a new layout; a ratio of 0
 * turns the correction off.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import util.log.Logger;
import com.obbetix.mzlibs.util.DeviceUtil;

public class AspectRatioFrameLayout extends FrameLayout {

    private float aspectRatio = 1.777778f;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio != 0) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // Divides the target ratio by the measured one. With the default and a 1080×1080
            // layout this gives 1.777778, so e is about 0.78 and the height is cut to
            // (int)(1080/1.777778) = 607. A 1920×540 layout gives 0.5, so the width becomes
            // (int)(540*1.777778) = 960.
            float newHeightRatio = aspectRatio / ((float) w / h);
            float e = newHeightRatio - 1;
            if (!(Math.abs(e) <= 0.01f)) {
                if (e > 0) {
                    h = (int) (w / aspectRatio);
                } else {
                    w = (int) (h * aspectRatio);
                }
                // Once the corrected height reaches half the screen height, it is replaced by the
                // full screen height, and the ratio no longer holds.
                int maxHeight = (DeviceUtil.getScreenHeight(getContext()));
                if (h >= maxHeight / 2) {
                    h = maxHeight;
                }
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            }
        }
    }

    public void setAspectRatio(float aspectRatio) {
        Logger.debug("setAspectRatio# %f", aspectRatio);
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
