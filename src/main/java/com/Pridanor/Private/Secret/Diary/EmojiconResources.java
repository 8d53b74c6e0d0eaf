/*
 * Exposes the generated Emojicon attribute array under its own name, for emoji views that read
 * their attributes.
 */
package com.Pridanor.Private.Secret.Diary;

/**
 * The attributes of the emoji views, declared as "Emojicon" in values/attrs.xml.
 */
public class EmojiconResources {

    public static class Styleable {
        /** Index 0 is emojiconSize, a dimension. */
        public static final int[] Emojicon = R.styleable.Emojicon;
    }
}
