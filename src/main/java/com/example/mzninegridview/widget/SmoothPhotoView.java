/*
 * Animates a PhotoView between a rectangle given in screen coordinates and the view's own laid-out
 * place, using view property animations, and then reports the end through onTransformListener.
 * Both directions set the pivot to the top-left corner, so translation plus scale maps the view's
 * corner onto the rectangle's corner. transformIn first jumps to the rectangle with moveTo and
 * then animates back to identity. transformOut animates from the current state toward the
 * rectangle.
 */
package com.example.mzninegridview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * PhotoView that can grow out of a thumbnail's screen bounds (transformIn) and shrink back into
 * them (transformOut). Without bounds the listener is called at once.
 */
public class SmoothPhotoView extends PhotoView {
    /**
     * Length in milliseconds of both the in and the out animation.
     */
    private static final long DURATION = 300;

    public SmoothPhotoView(Context context) {
        this(context, null);
    }

    public SmoothPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void transformIn(final Rect startBounds, final onTransformListener listener) {
        if (startBounds == null) {
            listener.onTransformCompleted();
            return;
        }
        // Waits for the layout, since the view's size and place are needed to map the bounds.
        post(new Runnable() {
            @Override
            public void run() {
                moveTo(startBounds);
                // Going back to zero translation and unit scale, with the pivot still at the
                // top-left, ends exactly at the view's own layout position.
                animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTransformCompleted();
                            }
                        });
            }
        });
    }

    public void transformOut(Rect endBounds, final onTransformListener listener) {
        // A zero width or height would be a zero divisor in the scale factors below, so such a
        // view only reports completion.
        if (endBounds == null || getWidth() == 0 || getHeight() == 0) {
            listener.onTransformCompleted();
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        setPivotX(0);
        setPivotY(0);
        // getLocationOnScreen reports the position with the current translation applied, so adding
        // the translation back measures from the untranslated layout position. For example, a view
        // shifted 50 px right that reports x 50, with a target left of 120, animates to
        // translationX 120. The scale is the target size over the view size, e.g. 270 / 1080 =
        // 0.25.
        animate().translationX(endBounds.left - location[0] + getTranslationX())
                .translationY(endBounds.top - location[1] + getTranslationY())
                .scaleX(endBounds.width() / (float) getWidth())
                .scaleY(endBounds.height() / (float) getHeight())
                .setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTransformCompleted();
                    }
                });
    }

    /** 把 view 缩放、平移到 bounds（屏幕坐标）的位置 */
    private void moveTo(Rect bounds) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        setPivotX(0);
        setPivotY(0);
        setTranslationX(bounds.left - location[0]);
        setTranslationY(bounds.top - location[1]);
        // Math.max keeps the divisor at least 1 when the view is not yet measured. For example, a
        // 270 px wide rectangle over a 1080 px wide view gives a scale of 0.25.
        setScaleX(bounds.width() / (float) Math.max(getWidth(), 1));
        setScaleY(bounds.height() / (float) Math.max(getHeight(), 1));
    }

    /**
     * Callback for the end of either transform; it is also called directly when no animation runs.
     */
    public interface onTransformListener {
        void onTransformCompleted();
    }
}
