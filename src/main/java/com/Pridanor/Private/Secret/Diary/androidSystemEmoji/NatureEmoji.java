/*
 * Animal and nature emoji category: its emoji are parsed by SystemEmoji from a bundled JSON asset,
 * with a fixed icon name string.
 */
package com.Pridanor.Private.Secret.Diary.androidSystemEmoji;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vanniktech.emoji.emoji.Emoji;

public class NatureEmoji extends SystemEmoji {

  public NatureEmoji(final Context context) {
    super(context);
  }

  @NonNull @Override public Emoji[] getEmojis() {
    return createFromAsset("emoji_data/emoji_category_animals_nature.json");
  }

  @Override public String getIcon() {
    return "ic_emoji_flower";
  }
}
