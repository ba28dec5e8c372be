/*
 * Turns bracketed text tokens into inline drawable images. A static block fills a map from
 * literally quoted patterns to drawable ids and records how many there are. addEmojiSpans scans a
 * Spannable once for each pattern and places an ImageSpan over every match that is not already
 * partly covered by another image span. toEmojiSpannable wraps any CharSequence in a new Spannable
 * first, so callers can pass plain strings. The map is a HashMap, so patterns are tried in no
 * fixed order.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.obbetix.eim.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 转换特殊字符为表情图
 */
public class EmojiParser {

    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    /**
     * Pattern keeps Object equality, so each compiled pattern is its own key, even if the same
     * token were added twice.
     */
    private static final Map<Pattern, Integer> emojiPatterns = new HashMap<Pattern, Integer>();

    static {
        addEmojiPattern(emojiPatterns, "[龇牙笑]", R.drawable.ee_1);
        addEmojiPattern(emojiPatterns, "[顽皮]", R.drawable.ee_2);
        addEmojiPattern(emojiPatterns, "[流汗]", R.drawable.ee_3);
        addEmojiPattern(emojiPatterns, "[偷笑]", R.drawable.ee_4);
        addEmojiPattern(emojiPatterns, "[拜拜]", R.drawable.ee_5);
        addEmojiPattern(emojiPatterns, "[敲头]", R.drawable.ee_6);
        addEmojiPattern(emojiPatterns, "[擦汗]", R.drawable.ee_7);
        addEmojiPattern(emojiPatterns, "[我晕]", R.drawable.ee_8);
        addEmojiPattern(emojiPatterns, "[鄙视]", R.drawable.ee_9);
        addEmojiPattern(emojiPatterns, "[大哭]", R.drawable.ee_10);
        addEmojiPattern(emojiPatterns, "[笑哭]", R.drawable.ee_11);
        addEmojiPattern(emojiPatterns, "[嘘嘘]", R.drawable.ee_12);
        addEmojiPattern(emojiPatterns, "[酷]", R.drawable.ee_13);
        addEmojiPattern(emojiPatterns, "[狂笑]", R.drawable.ee_14);
        addEmojiPattern(emojiPatterns, "[委屈]", R.drawable.ee_15);
        addEmojiPattern(emojiPatterns, "[便便]", R.drawable.ee_16);
        addEmojiPattern(emojiPatterns, "[可怜]", R.drawable.ee_17);
        addEmojiPattern(emojiPatterns, "[砍人]", R.drawable.ee_18);
        addEmojiPattern(emojiPatterns, "[可爱]", R.drawable.ee_19);
        addEmojiPattern(emojiPatterns, "[色]", R.drawable.ee_20);
        addEmojiPattern(emojiPatterns, "[害羞]", R.drawable.ee_21);
        addEmojiPattern(emojiPatterns, "[得意]", R.drawable.ee_22);
        addEmojiPattern(emojiPatterns, "[呕吐]", R.drawable.ee_23);
        addEmojiPattern(emojiPatterns, "[微笑]", R.drawable.ee_24);
        addEmojiPattern(emojiPatterns, "[抱抱]", R.drawable.ee_25);
        addEmojiPattern(emojiPatterns, "[尴尬]", R.drawable.ee_26);
        addEmojiPattern(emojiPatterns, "[惊恐]", R.drawable.ee_27);
        addEmojiPattern(emojiPatterns, "[抽烟]", R.drawable.ee_28);
        addEmojiPattern(emojiPatterns, "[坏笑]", R.drawable.ee_29);
        addEmojiPattern(emojiPatterns, "[嘴唇]", R.drawable.ee_30);
        addEmojiPattern(emojiPatterns, "[白眼]", R.drawable.ee_31);
        addEmojiPattern(emojiPatterns, "[傲慢]", R.drawable.ee_32);
        addEmojiPattern(emojiPatterns, "[奋斗]", R.drawable.ee_33);
        addEmojiPattern(emojiPatterns, "[吃惊]", R.drawable.ee_34);
        addEmojiPattern(emojiPatterns, "[疑问]", R.drawable.ee_35);
        addEmojiPattern(emojiPatterns, "[睡觉]", R.drawable.ee_36);
        addEmojiPattern(emojiPatterns, "[邪恶]", R.drawable.ee_37);
        addEmojiPattern(emojiPatterns, "[哈哈]", R.drawable.ee_38);
        addEmojiPattern(emojiPatterns, "[亲亲]", R.drawable.ee_39);
        // The static block can assign emojiCount, which is declared after it, because the block
        // only writes the field and does not read it.
        emojiCount = emojiPatterns.size();
    }

    /**
     * Has no initializer on purpose: an initializer such as = 0 would run after the static block
     * above and overwrite the count.
     */
    private static int emojiCount;

    private static void addEmojiPattern(Map<Pattern, Integer> map, String smile,
                                        int resource) {
        // Pattern.quote makes the square brackets and the text between them match literally,
        // instead of acting as a regex character class.
        map.put(Pattern.compile(Pattern.quote(smile)), resource);
    }

    /**
     * replace existing spannable with smiles
     */
    public static boolean addEmojiSpans(Context context, Spannable spannable) {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Integer> entry : emojiPatterns
                .entrySet()) {
            // The Spannable is matched as a CharSequence, so start() and end() index directly into
            // the span positions.
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Any image span that lies wholly inside the match is removed, so parsing the same
                // text again replaces the old image. A span that reaches outside the match stops
                // the check, and this match gets no new span.
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }


                if (set) {
                    // Set only when a new span is actually placed, so text with no tokens returns
                    // false.
                    hasChanges = true;
                    ImageSpan span = new ImageSpan(context, entry.getValue());
                    // With EXCLUSIVE_EXCLUSIVE, characters typed at either edge of the token are
                    // not covered by the image.
                    spannable.setSpan(span, matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return hasChanges;
    }

    public static Spannable toEmojiSpannable(Context context, CharSequence charSequence) {
        // The factory builds a new Spannable from the input, and the spans are set on that new
        // object; the change flag from addEmojiSpans is dropped.
        Spannable spannable = spannableFactory.newSpannable(charSequence);
        EmojiParser.addEmojiSpans(context, spannable);
        return spannable;
    }


    /**
     * Equals the number of addEmojiPattern calls in the static block, because each compiled
     * pattern is a separate key.
     */
    public static int getEmojiCount() {
        return emojiCount;
    }
}
