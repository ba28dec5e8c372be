/*
 * Draws an image view's picture inside a rounded speech-bubble outline with a triangular tail on
 * the left or right edge. Every way of setting the image turns it into a bitmap. updateShader
 * wraps that bitmap in a clamped BitmapShader whose matrix scales it to cover the whole view and
 * centers it, like a center crop. onDraw then rebuilds the bubble path for the current size and
 * fills it with the shader's paint, without calling ImageView's own drawing. The shader and paint
 * exist only after a non-null bitmap has been set, and onSizeChanged refits the matrix to new
 * dimensions.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.obbetix.eim.R;

public class BubbleImageView extends ImageView {
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * All sizes are kept in pixels. dpToPx runs in the field initializers, after the ImageView
     * constructor has supplied a context; at density 2 this radius is 20 px.
     */
    private int radius = dpToPx(10);
    private Bitmap bitmap;
    private Paint paint;
    private BitmapShader shader;
    /**
     * Tail geometry in pixels. tailPosition is the y where the tail's base starts, measured from
     * the view's top rather than from the padded area. tailHeight is the length of the base
     * downward, tailWidth is how far the tip sticks out sideways, and tailTipOffset is how far the
     * tip sits above tailPosition.
     */
    private int tailPosition = dpToPx(40);
    private int tailWidth = dpToPx(20);
    private int tailHeight = dpToPx(20);
    private int tailTipOffset = 0;
    /**
     * 0 puts the tail on the left; any other value puts it on the right.
     */
    private int tailDirection = 0;

    public BubbleImageView(Context context) {
        super(context);
        readAttributes(null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Without attributes the field defaults stay; each attribute that is present replaces its
        // default.
        if (attrs != null) {
            // Dimensions come back in pixels and are truncated.
            TypedArray params = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleImageView);
            radius = (int) params.getDimension(R.styleable.BubbleImageView_bivRadius, radius);
            tailHeight = (int) params.getDimension(R.styleable.BubbleImageView_bivDepth, tailHeight);
            tailTipOffset = (int) params.getDimension(R.styleable.BubbleImageView_bivPeakOffset, tailTipOffset);
            tailPosition = (int) params.getDimension(R.styleable.BubbleImageView_bivAnchor, tailPosition);
            tailWidth = (int) params.getDimension(R.styleable.BubbleImageView_bivBaseWidth, tailWidth);
            tailDirection = params.getInt(R.styleable.BubbleImageView_bivSide, tailDirection);
            params.recycle();
        }
    }

    /**
     * build the user-defined path and draw the image
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            // Padded content box in view-local coordinates. For example, a 200×100 view with 10 px
            // padding on every side gives (10, 10, 190, 90).
            RectF drawRect = new RectF(
                    getPaddingLeft(),
                    getPaddingTop(),
                    getRight() - getLeft() - getPaddingRight(),
                    getBottom() - getTop() - getPaddingBottom()
            );
            Path bubblePath = new Path();
            if (tailDirection == 0) {
                buildLeftBubblePath(drawRect, bubblePath);
            } else {
                buildRightBubblePath(drawRect, bubblePath);
            }
            // Filling the path with the shader paint is what shows the image; parts of the view
            // outside the path are left undrawn.
            canvas.drawPath(bubblePath, paint);
        }
    }

    /**
     * Traces the right-tail outline clockwise from the top edge. The body's right side is pulled
     * in by tailWidth so the tip fits inside the view.
     */
    public void buildRightBubblePath(RectF drawRect, Path bubblePath) {
        // start drawing the top edge of the round-corner rectangle
        bubblePath.moveTo(radius, drawRect.top);
        bubblePath.lineTo(drawRect.width(), drawRect.top);

        // top right corner
        bubblePath.arcTo(
                new RectF(
                        drawRect.right - radius * 2 - tailWidth,
                        drawRect.top,
                        drawRect.right - tailWidth,
                        drawRect.top + radius * 2),
                270f, 90f);

        // right straight vertical line
        bubblePath.lineTo(drawRect.right - tailWidth, tailPosition);

        // tail
        bubblePath.lineTo(drawRect.right, tailPosition - tailTipOffset);
        // With the defaults at density 1, the edge runs down to y 40, out to the tip at (right,
        // 40), back in to (right - 20, 60), then on down the body edge.
        bubblePath.lineTo(drawRect.right - tailWidth, tailPosition + tailHeight);
        bubblePath.lineTo(drawRect.right - tailWidth, drawRect.height() - radius);

        // bottom right corner
        bubblePath.arcTo(
                new RectF(
                        drawRect.right - radius * 2 - tailWidth,
                        drawRect.bottom - radius * 2,
                        drawRect.right - tailWidth,
                        drawRect.bottom),
                0, 90f);

        // horizontal line towards bottom-left corner
        bubblePath.lineTo(drawRect.left, drawRect.bottom);

        // bottom left corner
        bubblePath.arcTo(new RectF(
                        drawRect.left,
                        drawRect.bottom - radius * 2,
                        drawRect.left + radius * 2,
                        drawRect.bottom
                ), 90f, 90f
        );

        // vertical line up to top-left corner (to close the path)
        bubblePath.lineTo(drawRect.left, drawRect.top);

        // top-left corner of rectangle (original point and close)
        bubblePath.arcTo(new RectF(
                        drawRect.left,
                        drawRect.top,
                        drawRect.left + radius * 2,
                        drawRect.top + radius * 2
                ), 180f, 90f
        );

        bubblePath.close();
    }

    /**
     * Mirror of the right-tail outline. The body is inset by tailWidth on the left, and the tail
     * is drawn on the way up the left side, with its tip at drawRect.left.
     */
    public void buildLeftBubblePath(RectF drawRect, Path bubblePath) {
        // start drawing the top edge of the round-corner rectangle
        bubblePath.moveTo(radius + tailWidth, drawRect.top);
        bubblePath.lineTo(drawRect.width(), drawRect.top);

        // top right corner of the round-corner rectangle
        bubblePath.arcTo(
                new RectF(
                        drawRect.right - radius * 2,
                        drawRect.top,
                        drawRect.right,
                        drawRect.top + radius * 2),
                270f, 90f);

        bubblePath.lineTo(drawRect.right, drawRect.top);

        // bottom-right corner of the round-corner rectangle
        bubblePath.arcTo(
                new RectF(
                        drawRect.right - radius * 2,
                        drawRect.bottom - radius * 2,
                        drawRect.right,
                        drawRect.bottom),
                0, 90f);

        // horizontal line towards bottom-left corner
        bubblePath.lineTo(drawRect.left + tailWidth, drawRect.bottom);

        // bottom left corner
        bubblePath.arcTo(new RectF(
                        drawRect.left + tailWidth,
                        drawRect.bottom - radius * 2,
                        drawRect.left + radius * 2 + tailWidth,
                        drawRect.bottom
                ), 90f, 90f
        );

        // vertical line up, stopping with a triangle tail, tail speaks left
        bubblePath.lineTo(drawRect.left + tailWidth, tailPosition + tailHeight);
        // Going up: the base end is at tailPosition + tailHeight, the tip at tailPosition -
        // tailTipOffset on the outer edge, and the base start at tailPosition, so a positive
        // offset tilts the tip upward.
        bubblePath.lineTo(drawRect.left, tailPosition - tailTipOffset);
        bubblePath.lineTo(drawRect.left + tailWidth, tailPosition);
        bubblePath.lineTo(drawRect.left + tailWidth, drawRect.top);

        // draw top-left corner, closing the whole path
        bubblePath.arcTo(new RectF(
                        drawRect.left + tailWidth,
                        drawRect.top,
                        drawRect.left + radius * 2 + tailWidth,
                        drawRect.top + radius * 2
                ), 180f, 90f
        );

        // Each arcTo here is called without forceMoveTo. When the current point differs from the
        // arc's start, Path first adds a straight line to it.
        bubblePath.close();
    }


    /**
     * updateMatrix reads the view's layout size, so the shader is refit whenever the view changes
     * size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    /**
     * store the bitmap and update the BitmapShader
     *
     * @param bm the new image
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    /**
     * get a copy of the drawable bitmap and update the BitmapShader
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // super has already loaded the resource, so getDrawable returns it here.
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }


    /**
     * A BitmapDrawable hands back its own bitmap; other drawables are rendered at intrinsic size.
     * A ColorDrawable has no intrinsic size, so it is rendered as one pixel, which the CLAMP
     * shader spreads over the whole bubble; so is any side another drawable leaves unsized. On
     * OutOfMemoryError the result is null.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap rendered;
                    if (drawable instanceof ColorDrawable) {
                        rendered = Bitmap.createBitmap(1, 1, bitmapConfig);
                    } else {
                        rendered = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), bitmapConfig);
                    }

                    Canvas canvas = new Canvas(rendered);
                    // Stretches the drawable to fill the new bitmap exactly.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = rendered;
                } catch (OutOfMemoryError e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Does nothing for a null bitmap, so any previous shader and paint are kept.
     */
    private void updateShader() {
        if (bitmap != null) {
            // CLAMP repeats the bitmap's edge pixels beyond its bounds, so any area the scaled
            // image does not cover shows edge colors.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
            updateMatrix();
            invalidate();
        }
    }

    /**
     * Cover scaling: compares the bitmap's aspect ratio with the view's by cross-multiplying,
     * scales by the side that makes the image fill the view, and centers the overflow. A 100×50
     * bitmap in a 200×200 view is wider, so scale = 200/50 = 4 and dX = (200 - 400)/2 = -100. A
     * 50×100 bitmap takes the other branch, with scale 4 and dY = -100.
     */
    private void updateMatrix() {
        Matrix matrix = new Matrix();
        matrix.set(null);
        float scale;
        float dX = 0;
        float dY = 0;
        // Uses the full view size, padding included, while the path uses the padded box.
        Rect drawableRect = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = (float) drawableRect.height() / (float) bitmapHeight;
            dX = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            // Before the first layout the view is 0×0, so this branch runs and the scale is 0;
            // onSizeChanged recomputes it once a size is known.
            scale = (float) drawableRect.width() / (float) bitmapWidth;
            dY = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // Adding 0.5 and then truncating rounds positive offsets to the nearest pixel, while
        // negative ones move toward zero: -100 becomes (int) -99.5 = -99.
        matrix.postTranslate((int) (dX + 0.5f), (int) (dY + 0.5f));
        shader.setLocalMatrix(matrix);
    }

    /**
     * Converts using the current display density; for example, 20 dp at density 1.5 gives 30.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

}
