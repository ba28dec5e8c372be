/*
 * Shows a focus badge made of an inflated text and image pair, styled by a single boolean
 * attribute. The constructor reads that attribute, inflates the layout into itself, then picks the
 * text color and background. By default these are the pinkish orange color with the host focus
 * background; when the attribute is true they are the white color with the other-user background.
 * Afterwards callers change only the image, through setFocusImage.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.eim.R;

public class MZFocusView extends LinearLayout {

    private static final String TAG = MZFocusView.class.getSimpleName();
    private TextView textView;
    private ImageView imageView;
    private boolean alternateStyle = false;

    public MZFocusView(Context context) {
        this(context, null);
    }

    public MZFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Only the one styled attribute is read; it selects the alternate style and defaults to
            // false.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MZFocusView);
            alternateStyle = ta.getBoolean(R.styleable.MZFocusView_mzfvWhite, false);
            ta.recycle();
        }

        // Inflation must come before the color is applied, because textView is bound only inside
        // initViews.
        initViews();

        int textColor = ContextCompat.getColor(getContext(), R.color.pinkish_orange);
        int bgResId = R.drawable.item_host_focus_bg;
        if (alternateStyle) {
            textColor = ContextCompat.getColor(getContext(), R.color.white_four);
            bgResId = R.drawable.include_other_user_image_content_bg;
        }
        textView.setTextColor(textColor);
        setBackgroundResource(bgResId);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_focus_view, this, true);
        textView = (TextView) findViewById(R.id.focus_tv);
        imageView = (ImageView) findViewById(R.id.focus_image_view);
    }


    /**
     * Any exception thrown while setting the image is logged instead of reaching the caller, and
     * the view is left as it was.
     */
    public void setFocusImage(int resId) {
        try {
            imageView.setImageResource(resId);
        } catch (Exception exception) {
            Log.e(TAG, exception.toString());
        }
    }


}
