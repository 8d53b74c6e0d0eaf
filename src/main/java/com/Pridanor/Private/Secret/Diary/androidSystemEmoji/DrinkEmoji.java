/*
 * Food and drink emoji category: its emoji are built by SystemEmoji from a bundled JSON asset, and
 * its icon is a fixed name string.
 */
package com.Pridanor.Private.Secret.Diary.androidSystemEmoji;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vanniktech.emoji.emoji.Emoji;

public class DrinkEmoji extends SystemEmoji {

    public DrinkEmoji(final Context context) {
        super(context);
    }

    @NonNull @Override public Emoji[] getEmojis() {
        return createFromAsset("emoji_data/emoji_category_food_drink.json");
    }


    @Override public String getIcon() {
        return "ic_emoji_cake";
    }
}
