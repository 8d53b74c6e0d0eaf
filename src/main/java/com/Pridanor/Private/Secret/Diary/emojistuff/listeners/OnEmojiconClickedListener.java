/*
 * Callback that EmojiPopup calls from its grid's item click with the tapped emoji.
 */
package com.Pridanor.Private.Secret.Diary.emojistuff.listeners;

import com.Pridanor.Private.Secret.Diary.emojistuff.emoji.Emojicon;

/**
 * Told which emoji was tapped in the emoji popup.
 */
public interface OnEmojiconClickedListener {
    void onEmojiconClicked(Emojicon emojicon);
}
