package com.obbetix.eim.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * SpannableStringBuilder whose append(text, span) styles just the appended text.
 */
public class SpannableBuilder extends SpannableStringBuilder {

    public SpannableBuilder(String text) {
        super(text);
    }

    /**
     * Returns this type rather than the super type, so calls can be chained.
     */
    public SpannableBuilder append(CharSequence text, Object span) {
        // EXCLUSIVE_EXCLUSIVE keeps the style off any text appended later next to this span.
        append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
