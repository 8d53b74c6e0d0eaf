/*
 * Emoji category for activities: SystemEmoji parses its emoji from a bundled JSON asset, and
 * getIcon returns a fixed icon name string.
 */
package com.Pridanor.Private.Secret.Diary.androidSystemEmoji;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vanniktech.emoji.emoji.Emoji;

public class ActivityEmoji extends SystemEmoji {

  public ActivityEmoji(final Context context) {
    super(context);
  }

  @NonNull @Override public Emoji[] getEmojis() {
    return createFromAsset("emoji_data/emoji_category_activity.json");
  }


  @Override public String getIcon() {
    return "ic_emoji_crown_replace";
  }
}
