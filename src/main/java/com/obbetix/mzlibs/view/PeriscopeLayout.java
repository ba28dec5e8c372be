/*
 * Animates floating hearts. addHeart adds a heart TextView anchored at the bottom centre and runs
 * a 3-second ValueAnimator whose value t moves it along a cubic Bezier curve by translation and
 * fades it by alpha. The animator's end listener removes the view, so no heart stays in the layout
 * after its animation. Several hearts can run at once, each on its own random path.
 */
package com.obbetix.mzlibs.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * 点赞飘心: each addHeart sends a heart of a random colour up from the bottom centre along a random
 * curve, fading out on the way, and removes it at the top.
 */
public class PeriscopeLayout extends RelativeLayout {

    /**
     * Five fixed colours; addHeart picks one at random for each heart.
     */
    private static final int[] COLORS = {0xFFFF5A5F, 0xFFFFB400, 0xFF00A699, 0xFF7B68EE, 0xFFFF69B4};

    private final Random random = new Random();

    public PeriscopeLayout(Context context) {
        this(context, null);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart() {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        heart.setTextSize(28);
        heart.setTextColor(COLORS[random.nextInt(COLORS.length)]);
        heart.setShadowLayer(2, 0, 0, Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // Layout rules fix the heart at the bottom centre. The animation moves it only by
        // translation, so no layout pass runs per frame.
        addView(heart, params);

        // A cubic Bezier from the bottom centre to a random point on the top edge; the two control
        // points swing it left and right.
        final int width = getWidth();
        // The size is captured once when the heart is added, so a later resize does not change its
        // path.
        final int height = getHeight();
        // nextInt needs a positive bound, so Math.max stops a zero width (before layout) from
        // throwing; every x value is then 0.
        final PointF p1 = new PointF(random.nextInt(Math.max(width, 1)), height * 3 / 4f);
        final PointF p2 = new PointF(random.nextInt(Math.max(width, 1)), height / 4f);
        final float endX = random.nextInt(Math.max(width, 1));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float u = 1 - t;
                float startX = width / 2f;
                float x = u * u * u * startX + 3 * u * u * t * p1.x + 3 * u * t * t * p2.x + t * t * t * endX;
                // The end point's y term is absent because that point is at 0, the top edge. With
                // height 800 (p1.y 600, p2.y 200) and t 0.5: 100 + 225 + 75 = 400, so the
                // translation is -400.
                float y = u * u * u * height + 3 * u * u * t * p1.y + 3 * u * t * t * p2.y;
                // Translations are offsets from the laid-out bottom-centre spot, so the curve's
                // start point maps to zero.
                heart.setTranslationX(x - startX);
                heart.setTranslationY(y - height);
                // Opacity is 1 - t: fully opaque at the start and fully transparent at the top.
                heart.setAlpha(u);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs when the animator is cancelled, so the heart is removed
                // either way.
                removeView(heart);
            }
        });
        animator.start();
    }
}
