/*
 * Builds styled text in a TextView from an ordered list of segments. Callers add TextSegment
 * objects made with TextSegmentBuilder, then call buildText. It joins all segment texts into one
 * string and lays each segment's spans over that segment's own character range. Segments stay in
 * the list after building, so a later buildText redraws all of them plus any added since;
 * clearText empties both the list and the shown text.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BabushkaText extends TextView {
    /**
     * A relative size of 1.0 leaves the absolute size unchanged.
     */
    private static float defaultRelativeSize = 1.0f;
    /**
     * Shared by every instance and every builder. Each constructor overwrites it with that view's
     * text size in pixels, so a builder created later defaults to the size of the most recently
     * constructed view.
     */
    private static int defaultTextSize;
    private List<TextSegment> segments;

    public BabushkaText(Context context) {
        super(context);
        initSegments();
    }

    public BabushkaText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSegments();
    }

    public BabushkaText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSegments();
    }

    private void initSegments() {
        this.segments = new ArrayList<>();
        defaultTextSize = (int) getTextSize();
    }

    public void addSegment(TextSegment ts) {
        this.segments.add(ts);
    }

    /**
     * Works in two passes. The first joins the texts so the SpannableString has its final length.
     * The second gives each segment the half-open range that follows the previous one. For
     * example, segments "ab" and "cde" give "abcde" with ranges [0,2) and [2,5).
     */
    public void buildText() {
        StringBuilder fullText = new StringBuilder();
        for (TextSegment segment : this.segments) {
            fullText.append(segment.text);
        }
        SpannableString spannableString = new SpannableString(fullText.toString());
        int start = 0;
        for (TextSegment segment : this.segments) {
            int end = segment.text.length() + start;
            applySpans(segment, spannableString, start, end);
            start += segment.text.length();
        }
        setText(spannableString);
    }

    /**
     * Text inserted at a segment's edges does not take its style. Style, sizes and color are always
     * set, so they override the view's own even at default values.
     */
    private void applySpans(TextSegment t, SpannableString ss, int start, int end) {
        if (t.subscript) {
            ss.setSpan(new SubscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (t.superscript) {
            ss.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (t.strikethrough) {
            ss.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (t.underline) {
            ss.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ss.setSpan(new StyleSpan(t.style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(t.textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(t.relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(t.textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // -1 is the builder's default and means no background span.
        if (t.backgroundColor != -1) {
            ss.setSpan(new BackgroundColorSpan(t.backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (t.image != null) {
            ss.setSpan(new ImageSpan(t.image), start, end, 1);
        }
    }

    /**
     * Drops all segments and blanks the view, so the next buildText starts from an empty list.
     */
    public void clearText() {
        this.segments = new ArrayList<>();
        setText("");
    }

    /**
     * Holds one segment's text and styling, copied field by field from a builder; nothing here
     * changes them afterwards.
     */
    public static class TextSegment {
        private final int backgroundColor;
        private String text;
        private final int textSize;
        private int textColor;
        private final Drawable image;
        private final float relativeSize;
        private final int style;
        private final boolean underline;
        private final boolean superscript;
        private final boolean subscript;
        private final boolean strikethrough;

        public TextSegment(TextSegmentBuilder builder) {
            this.text = builder.text;
            this.textSize = builder.textSize;
            this.textColor = builder.textColor;
            this.backgroundColor = builder.backgroundColor;
            this.image = builder.image;
            this.relativeSize = builder.relativeSize;
            this.style = builder.style;
            this.underline = builder.underline;
            this.superscript = builder.superscript;
            this.subscript = builder.subscript;
            this.strikethrough = builder.strikethrough;
        }

        /**
         * Only textSize and textColor have setters; every other field keeps the default given
         * here. Segments built this way are therefore normal style, without underline, strike or
         * scripts, at relative size 1.0, with no background or image.
         */
        public static class TextSegmentBuilder {
            private int backgroundColor = -1;
            /**
             * Read when the builder is created, not when build is called.
             */
            private int textSize = BabushkaText.defaultTextSize;
            private int style = Typeface.NORMAL;
            private boolean underline = false;
            private boolean strikethrough = false;
            private boolean superscript = false;
            private boolean subscript = false;
            private final String text;
            private int textColor = Color.BLACK;
            private float relativeSize = BabushkaText.defaultRelativeSize;
            private Drawable image = null;

            public TextSegmentBuilder(String text) {
                this.text = text;
            }

            public TextSegmentBuilder setTextSize(int textSize) {
                this.textSize = textSize;
                return this;
            }

            public TextSegmentBuilder setTextColor(int textColor) {
                this.textColor = textColor;
                return this;
            }

            public TextSegment build() {
                return new TextSegment(this);
            }
        }
    }
}
