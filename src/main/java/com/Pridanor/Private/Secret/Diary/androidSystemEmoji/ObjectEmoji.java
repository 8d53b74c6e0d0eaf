/*
 * Object emoji category: createFromAsset in SystemEmoji loads its emoji from a bundled JSON asset,
 * and getIcon returns a fixed name string.
 */
package com.Pridanor.Private.Secret.Diary.androidSystemEmoji;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vanniktech.emoji.emoji.Emoji;

public class ObjectEmoji extends SystemEmoji {


    public ObjectEmoji(final Context context) {
        super(context);

    }

    @NonNull @Override public Emoji[] getEmojis() {
        return createFromAsset("emoji_data/emoji_category_objects.json");
    }

    @Override public String getIcon() {
        return "ic_emoji_hot";
    }
}
