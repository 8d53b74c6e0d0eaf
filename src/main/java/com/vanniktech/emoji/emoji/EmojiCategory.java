/*
 * Holds one emoji category: an icon name, an external flag that only the setter changes, and an
 * emoji array that starts as null and has no setter here.
 */
package com.vanniktech.emoji.emoji;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class EmojiCategory implements Serializable {
    public String icon;
    private boolean isExternal;
    private Emoji[] DATA = null;

    @Nullable
    public Emoji[] getEmojis() {
        return DATA;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    @Override
    public String toString() {
        // Null icon and null emoji array both print as the word "null", so the string can be built
        // for a category that is not fully set up.
        return "Icon name : " + (icon == null ? "null" : icon) + " Have " + (getEmojis() == null ? "null" : getEmojis().length) + " Emoji's";
    }
}
