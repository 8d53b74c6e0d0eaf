/*
 * Supplies the emoji library with eight built-in categories drawn from the system font, each built
 * with the given Context. Constructing one also rewrites the default shared preferences: "emoji"
 * becomes "default" and "extracted" is removed, so any code that falls back to this provider also
 * resets the stored pack choice.
 */
package com.Pridanor.Private.Secret.Diary;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.Pridanor.Private.Secret.Diary.androidSystemEmoji.ActivityEmoji;
import com.Pridanor.Private.Secret.Diary.androidSystemEmoji.DrinkEmoji;
import com.Pridanor.Private.Secret.Diary.androidSystemEmoji.FlagEmoji;
import com.Pridanor.Private.Secret.Diary.androidSystemEmoji.NatureEmoji;
import com.Pridanor.Private.Secret.Diary.androidSystemEmoji.ObjectEmoji;
import com.Pridanor.Private.Secret.Diary.androidSystemEmoji.PlaceEmoji;
import com.Pridanor.Private.Secret.Diary.androidSystemEmoji.SmileEmoji;
import com.Pridanor.Private.Secret.Diary.androidSystemEmoji.SymbolsEmoji;
import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.EmojiCategory;

public class AndroidSystemEmoji implements EmojiProvider {
    private Context context;

    public AndroidSystemEmoji(Context context) {
        this.context = context;
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a later read of "emoji" already sees "default".
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("emoji","default")
                .remove("extracted")
                .apply();
    }

    @NonNull
    @Override
    public EmojiCategory[] getCategories() {
        // A new array and new category objects are built on every call, always in this order.
        return new EmojiCategory[] {
                new SmileEmoji(context),
                new ActivityEmoji(context),
                new DrinkEmoji(context),
                new FlagEmoji(context),
                new NatureEmoji(context),
                new ObjectEmoji(context),
                new PlaceEmoji(context),
                new SymbolsEmoji(context)
        };
    }
}
