/*
 * Builds its children in code: a centred title, then a row with the two option labels, each taking
 * half the width and coloured like its half of the bar. setData fills the labels, works out the
 * left option's share and asks for a redraw. onDraw then paints the bar below the children, inside
 * the side padding and the extra bottom padding. setData needs at least two options and reads only
 * the first two.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.eim.bean.MZVote;

/**
 * Shows a vote with exactly two options as A vs B: the title, both options with their counts, and
 * a bar split by each option's share of the votes (half and half while nobody has voted).
 */
public class VersusView extends LinearLayout {
    private final Paint leftPaint = new Paint();
    private final Paint rightPaint = new Paint();
    private final int barHeight;
    private TextView titleView;
    private TextView leftView;
    private TextView rightView;
    /**
     * The fraction of the bar given to the left option, from 0 to 1.
     */
    private float leftShare = 0.5f;

    public VersusView(Context context) {
        this(context, null);
    }

    public VersusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // LinearLayout skips onDraw by default, and without this call the bar would never be
        // painted.
        setWillNotDraw(false);
        // Six density-independent pixels converted to pixels. The same value sets the padding and
        // places the bar.
        barHeight = (int) (6 * context.getResources().getDisplayMetrics().density);
        // The bottom padding is three bar heights. onDraw puts the bar between two bar heights and
        // one bar height above the bottom edge, so it sits inside this padding, below the text.
        setPadding(barHeight, barHeight, barHeight, barHeight * 3);
        leftPaint.setColor(0xFFF05646);
        rightPaint.setColor(0xFF1E8CE1);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        LinearLayout row = new LinearLayout(context);
        leftView = new TextView(context);
        leftView.setTextColor(leftPaint.getColor());
        rightView = new TextView(context);
        rightView.setTextColor(rightPaint.getColor());
        rightView.setGravity(Gravity.RIGHT);
        row.addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(rightView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row);
    }

    public void setData(MZVote vote) {
        titleView.setText(vote.getName());
        MZVote.MZVoteOption left = vote.getOptions().get(0);
        MZVote.MZVoteOption right = vote.getOptions().get(1);
        leftView.setText(left.getName() + " " + left.getMemberCount() + "票");
        rightView.setText(right.getMemberCount() + "票 " + right.getName());
        int total = left.getMemberCount() + right.getMemberCount();
        // The count is cast to float before dividing. Example: 3 and 1 votes give a total of 4 and
        // a share of 0.75, while 0 and 0 give 0.5 instead of dividing by zero.
        leftShare = total == 0 ? 0.5f : (float) left.getMemberCount() / total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getHeight() - barHeight * 2;
        float start = getPaddingLeft();
        float end = getWidth() - getPaddingRight();
        // Example: a width of 400 with padding 18 on each side gives a 364-pixel bar from 18 to
        // 382, and a share of 0.75 puts the split at 18 + 273 = 291.
        float split = start + (end - start) * leftShare;
        canvas.drawRect(start, top, split, top + barHeight, leftPaint);
        canvas.drawRect(split, top, end, top + barHeight, rightPaint);
    }
}
