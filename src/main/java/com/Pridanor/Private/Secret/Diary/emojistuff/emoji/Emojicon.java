/*
 * Immutable value holding one emoji string, passed from the popup to its click listener.
 */
package com.Pridanor.Private.Secret.Diary.emojistuff.emoji;

/**
 * One emoji of the popup, held as its Unicode string.
 */
public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
