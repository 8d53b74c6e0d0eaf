/*
 * Symbol emoji category: SystemEmoji turns the symbols JSON asset into Emoji objects, and getIcon
 * returns a fixed icon name string.
 */
package com.Pridanor.Private.Secret.Diary.androidSystemEmoji;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vanniktech.emoji.emoji.Emoji;

public class SymbolsEmoji extends SystemEmoji {

    public SymbolsEmoji(final Context context) {
        super(context);
    }

    @NonNull @Override public Emoji[] getEmojis() {
        return createFromAsset("emoji_data/emoji_category_symbols.json");
    }

    @Override public String getIcon() {
        return "ic_emoji_ball";
    }
}
