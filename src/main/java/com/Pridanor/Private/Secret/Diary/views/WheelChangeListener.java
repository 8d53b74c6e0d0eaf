/*
 * Receives the old and new item index; equal values are never reported.
 */
package com.Pridanor.Private.Secret.Diary.views;

/**
 * Told by a WheelView whenever its current item changes, also while it is turning.
 */
public interface WheelChangeListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
