/*
 * A centered TextView that can paint a small filled dot near its top-right corner over its text,
 * toggled through setShowDot, which also requests a redraw.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.obbetix.mzlibs.util.DensityUtil;

public class DotBadgeTextView extends TextView {

  private Paint dotPaint;
  private boolean showDot = false;
  /**
   * Replaced in initPaint with 5 dp converted to pixels, so the value of 10 only lasts until
   * construction finishes.
   */
  private int dotRadius = 10;

  public DotBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Every constructor chains to this one, so the paint is set up exactly once per instance.
    initPaint();
  }

  public DotBadgeTextView(Context context) {
    this(context, null);
  }

  public DotBadgeTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initPaint() {
    setGravity(Gravity.CENTER);
    dotRadius = DensityUtil.dipToPx(getContext(), 5);

    dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dotPaint.setStrokeWidth(1);
    dotPaint.setStyle(Paint.Style.FILL);
    dotPaint.setColor(Color.parseColor("#FFE67F3D"));

    dotPaint.setAntiAlias(true);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The dot is drawn after super.onDraw so it sits above the text; its center is one diameter in
    // from the right and top edges, e.g. a 10 px radius on a 100 px wide view gives center (80,
    // 20).
    if(showDot)
      canvas.drawCircle(getWidth() - dotRadius * 2, dotRadius * 2, dotRadius, dotPaint);
  }

  public void setShowDot(boolean show){
    showDot = show;
    invalidate();
  }
}
