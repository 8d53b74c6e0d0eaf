/*
 * Every setText call copies the text into a SpannableStringBuilder and sizes its emoji runs to the
 * view's current text size.
 */
package com.Pridanor.Private.Secret.Diary.emojistuff;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

/**
 * A TextView whose emoji are sized to its text size.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // getTextSize is in pixels, and AbsoluteSizeSpan built this way takes pixels too.
        EmojiconHandler.updateEmojicons(getContext(), builder, (int) getTextSize());
        super.setText(builder, type);
    }
}
