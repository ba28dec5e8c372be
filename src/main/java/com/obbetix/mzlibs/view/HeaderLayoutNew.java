/*
 * Builds a title bar in code. The constructor adds a back icon, a centred single-line title and a
 * right text button that starts hidden, then reads android:title from the XML attributes. Both
 * click listeners are read from their fields when a click happens, so they can be set at any time
 * after construction. setRightText shows or hides the right button depending on whether the text
 * is empty.
 */
package com.obbetix.mzlibs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏: back button on the left, title in the middle, optional text button on the right. The
 * title can be given in XML with android:title.
 */
public class HeaderLayoutNew extends RelativeLayout {

    private TextView titleView;
    private TextView rightTextView;
    private OnBackClickListener onBackClickListener;
    private OnRightTextClickListener onRightTextClickListener;

    public HeaderLayoutNew(Context context) {
        this(context, null);
    }

    public HeaderLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp side padding and a 48 dp height, e.g. 24 px and 96 px at density 2; the casts
        // truncate.
        int padding = (int) (12 * density);
        int height = (int) (48 * density);
        setMinimumHeight(height);

        ImageView backView = new ImageView(context);
        backView.setImageResource(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        backView.setPadding(padding, 0, padding, 0);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backView, backParams);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until a back listener is set; the view closes nothing by
                // itself.
                if (onBackClickListener != null) {
                    onBackClickListener.onClick(v);
                }
            }
        });

        titleView = new TextView(context);
        titleView.setTextSize(18);
        // A single line with an end ellipsis stops a long title from wrapping onto more lines.
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightTextView = new TextView(context);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(padding, 0, padding, 0);
        // Hidden at first; only setRightText with non-empty text makes it visible.
        rightTextView.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightTextView, rightParams);
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightTextClickListener != null) {
                    onRightTextClickListener.onClick(v);
                }
            }
        });

        // Only android:title is read. With no such attribute, or with null attrs, getText returns
        // null and the title stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        titleView.setText(a.getText(0));
        // The TypedArray is recycled once its value has been read.
        a.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
        // GONE, not INVISIBLE, so an empty or null text removes the button from the layout
        // altogether.
        rightTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
    }

    public void setOnRightTextClickListener(OnRightTextClickListener listener) {
        this.onRightTextClickListener = listener;
    }

    public interface OnBackClickListener {
        void onClick(View v);
    }

    public interface OnRightTextClickListener {
        void onClick(View v);
    }
}
