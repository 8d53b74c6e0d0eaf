/*
 * Base for the emoji categories, which turns a JSON asset into Emoji objects. createFromAsset
 * reads the asset as text, maps it with Gson onto an EmojiModel and walks its soft-key list. Each
 * key's parameter string of "U+"-prefixed hex code points is parsed into an int array that becomes
 * one Emoji, and keys that yield no code points are dropped. The Context given at construction is
 * used only to open assets.
 */
package com.Pridanor.Private.Secret.Diary.androidSystemEmoji;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;
import com.vanniktech.emoji.models.EmojiModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class SystemEmoji extends EmojiCategory {


  private Context context;

  SystemEmoji(final Context context) {
    this.context = context;
  }


  /**
   * emoji category initialization
   *
   * @param file file to load json from the resource
   */
  Emoji[] createFromAsset(String file) {

    Gson gson = new Gson();
    // loadJSONFromAsset returns null when the asset cannot be opened or read.
    EmojiModel emojiModel = gson.fromJson(loadJSONFromAsset(file), EmojiModel.class);

    List<Emoji> mainPlaceEmojis = new ArrayList<>();

    for (EmojiModel.FrameworkBean.SoftkeyListBean.SoftkeyBean softkeyBean : emojiModel
        .getFramework().getSoftkey_list().getSoftkey()) {
      // Rewrites "U+1F600" as "~1F600" so that getEmoji can split on the "~" marker.
      int[] emojis = getEmoji(softkeyBean.get_param_data().replace("U+", "~"));
      // An empty array means parsing failed, so that key is skipped rather than turned into an
      // Emoji with no code points.
      if (emojis.length > 0) {
        mainPlaceEmojis.add(
            new Emoji(emojis)
        );
      }
    }
    return mainPlaceEmojis.toArray(new Emoji[mainPlaceEmojis.size()]);
  }

  /**
   * parse a "~"-separated list of hexadecimal code points
   *
   * @param code code points, each preceded by "~"
   * @return the parsed code points, or an empty array if parsing fails
   */
  private int[] getEmoji(String code) {
    try {
      String tempString[] = code.split("~");
      // The array is one smaller than the split count because the leading "~" makes the first
      // piece empty: "~1F600" splits into ["", "1F600"], which gives one slot. Input that does not
      // start with "~" leaves too few slots, so the write throws and the method returns the empty
      // array.
      int[] tempArray = new int[tempString.length - 1];
      int i = 0;
      for (int j = 0; j < tempString.length; j++) {
        if (!TextUtils.isEmpty(tempString[j])) {
          String emoji = "00" + tempString[j];
          // The string is parsed as hex, so "001F600" gives 0x1F600; the added zeros leave the
          // value unchanged.
          int codepoint = Integer.parseInt(emoji, 16);
          tempArray[i++] = codepoint;
        }
      }

      return tempArray;
    } catch (Exception e) {
      e.printStackTrace();
      return new int[0];
    }
  }

  /**
   * load json from asset folder
   */
  private String loadJSONFromAsset(String file) {
    String json = null;
    try {
      InputStream is = context.getAssets().open(file);

      int size = is.available();

      // The buffer is sized by available() and filled by a single read call, then decoded as
      // UTF-8.
      byte[] buffer = new byte[size];

      is.read(buffer);

      is.close();

      json = new String(buffer, "UTF-8");


    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
    return json;
  }
}
