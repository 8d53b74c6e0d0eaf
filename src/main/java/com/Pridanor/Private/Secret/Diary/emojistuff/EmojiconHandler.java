/*
 * Removes every AbsoluteSizeSpan from the text, then walks it one code point at a time.
 * Consecutive code points that isEmojiPart accepts are grouped into runs, and each run gets one
 * size span. The context argument is not read.
 */
package com.Pridanor.Private.Secret.Diary.emojistuff;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * Sizes the system emoji found in a text.
 */
public class EmojiconHandler {

    /**
     * Replaces the size spans of the text with one span of emojiSize pixels over each run of emoji.
     */
    public static void updateEmojicons(Context context, Spannable text, int emojiSize) {
        // Removing all size spans first means repeated calls never stack spans, though spans set
        // elsewhere are lost as well.
        for (AbsoluteSizeSpan span : text.getSpans(0, text.length(), AbsoluteSizeSpan.class))
            text.removeSpan(span);
        int i = 0;
        while (i < text.length()) {
            int end = i;
            while (end < text.length() && isEmojiPart(Character.codePointAt(text, end)))
                end += Character.charCount(Character.codePointAt(text, end));
            if (end > i) {
                // Example: a letter, two emoji above U+FFFF and a letter give one span over the
                // middle four chars.
                text.setSpan(new AbsoluteSizeSpan(emojiSize), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = end;
            } else {
                i += Character.charCount(Character.codePointAt(text, i));
            }
        }
    }

    // Pictographs from U+1F000 up, the symbol and dingbat blocks, and the joiner and variation
    // selector that hold emoji sequences together, so a sequence gets one span.
    private static boolean isEmojiPart(int codePoint) {
        return codePoint >= 0x1F000 || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0x200D || codePoint == 0xFE0F;
    }
}
