/*
 * WheelView reports a start only when idle, and a finish only after a start.
 */
package com.Pridanor.Private.Secret.Diary.views;

/**
 * Told by a WheelView when a turn (by touch or by WheelView.scroll) starts and when it has come to
 * rest on an item.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
