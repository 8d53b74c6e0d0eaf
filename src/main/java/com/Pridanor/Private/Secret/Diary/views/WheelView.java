/*
 * Keeps the wheel's position as an item index plus a pixel offset. Drags pass their distance
 * straight to doScroll. Flings and scroll() run a Scroller, and a Handler runnable feeds its
 * positions to doScroll each frame. doScroll turns whole item heights into item changes, wrapping
 * or stopping at the ends, and justify animates any leftover offset to zero before reporting the
 * finish. setViewAdapter must run before drawing or touching.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items, three of them visible, turned by dragging or flinging and
 * snapping to the nearest item when let go. The middle item is the current one.
 */
public class WheelView extends View {

    /**
     * Rows the height asks for; onDraw also draws one extra row on each side.
     */
    private static final int VISIBLE_ITEMS = 3;
    /**
     * 1000 / 16, about 62 animation steps a second.
     */
    private static final int FRAME_MILLIS = 16;
    private static final int JUSTIFY_MILLIS = 400;

    private final List<WheelChangeListener> changeListeners = new ArrayList<>();
    private final List<WheelScrollListener> scrollListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler();
    private final GestureDetector gestures;
    private Scroller scroller;
    private ArrayWheelAdapter adapter;
    private int itemHeight;
    private int currentItem;
    private boolean cyclic;
    /** Pixels the items are drawn below their rest place, kept within half an item. */
    private int scrollingOffset;
    /**
     * Every animation starts its Scroller at 0, so each frame passes only the change since the
     * last one.
     */
    private int lastScrollY;
    /**
     * Guards the start and finish callbacks, so each fires once per turn.
     */
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the old position minus the new one. A finger moving down 10 px
                // gives +10 and turns toward earlier items.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Open bounds let the fling run until its speed is spent.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                startAnimation();
                return true;
            }
        });
        gestures.setIsLongpressEnabled(false);
    }

    public void setViewAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        paint.setTextSize(adapter.textSize);
        // A 48 px text size gives 96 px rows.
        itemHeight = (int) (adapter.textSize * 2);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Used by scroll() and by the snap to the nearest item; a fling keeps the Scroller's own. */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Drops any partial offset so the new item sits exactly in the middle.
        scrollingOffset = 0;
        changeItem(index);
        invalidate();
    }

    public void addChangingListener(WheelChangeListener listener) {
        changeListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * Turns the wheel by the given number of items (negative turns back) in an animation of
     * the given length.
     */
    public void scroll(int items, int timeMillis) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // With 96 px rows and an offset of 10, two items give -202. The extra -10 cancels the
        // offset, so the turn ends exactly on an item.
        scroller.startScroll(0, 0, 0, -items * itemHeight - scrollingOffset, timeMillis);
        startAnimation();
    }

    private void changeItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (WheelChangeListener listener : changeListeners) {
            listener.onChanged(this, old, index);
        }
    }

    /** Moves the items down by delta pixels (up if negative), passing to the items it reaches. */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        // Rounding leaves the offset within half an item: with 96 px rows, an offset of 50 gives
        // count 1 and offset -46, one item back.
        int count = Math.round((float) scrollingOffset / itemHeight);
        scrollingOffset -= count * itemHeight;
        int index = currentItem - count;
        int itemsCount = adapter.getItemsCount();
        if (cyclic) {
            // Java's % keeps the sign, so -1 in 10 items gives ((-1 % 10) + 10) % 10 = 9.
            index = ((index % itemsCount) + itemsCount) % itemsCount;
        } else if (index < 0 || index >= itemsCount) {
            index = index < 0 ? 0 : itemsCount - 1;
            // At either end the offset is dropped, so the wheel cannot be pulled past its first or
            // last item.
            scrollingOffset = 0;
        }
        changeItem(index);
        invalidate();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (WheelScrollListener listener : scrollListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void startAnimation() {
        startScrolling();
        handler.removeCallbacks(animationStep);
        handler.postDelayed(animationStep, FRAME_MILLIS);
    }

    /** Snaps to the nearest item, or ends the turn when already there. */
    private void justify() {
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            // The snap ends in justify again, which then finds no offset left and reports the
            // finish.
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_MILLIS);
            startAnimation();
        } else if (scrolling) {
            scrolling = false;
            for (WheelScrollListener listener : scrollListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                justify();
            } else {
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a fling or snap where it is.
            scroller.forceFinished(true);
            handler.removeCallbacks(animationStep);
        }
        // An UP the detector does not treat as a fling snaps to the nearest item; a fling's
        // animation ends in justify itself.
        if (!gestures.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers three rows of height, fitted to the parent's limits by resolveSize.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(VISIBLE_ITEMS * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Lines above and below the current item.
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        // ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
        // centerY before the offset shifts every row.
        float baseline = centerY + scrollingOffset - (paint.descent() + paint.ascent()) / 2;
        int itemsCount = adapter.getItemsCount();
        // One item more on each side, for the one coming into view.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            // i runs from -2 to 2, and i = 0 is the current item, drawn in black.
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % itemsCount) + itemsCount) % itemsCount;
            } else if (index < 0 || index >= itemsCount) {
                // Without cycling, rows past either end stay empty.
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, baseline + i * itemHeight, paint);
        }
    }
}
