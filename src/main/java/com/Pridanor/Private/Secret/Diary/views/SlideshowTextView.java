/*
 * Combines a typing animation with pinch zoom. animateText stores the text and posts typeNext,
 * which reveals one more code point per run and reposts itself until the whole text is shown.
 * Touches go only to a ScaleGestureDetector, whose factor is multiplied into scaleFactor and
 * applied to the text size read at construction.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The slide show's text: animateText types it in one character at a time, and a pinch scales the
 * text between 1x and 3x of its layout size.
 */
public class SlideshowTextView extends GlitterTextView {

    /**
     * Bound to the constructing thread's looper, so typing steps run there.
     */
    private final Handler handler = new Handler();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Pixel size from the layout, always the base that scaling multiplies.
     */
    private final float baseTextSize;
    private float scaleFactor = 1.f;
    private CharSequence fullText = "";
    private int shownLength;
    private long delayPerChar;

    // Shows one more code point each run, so an emoji's surrogate pair appears in one step.
    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            // Stops reposting once all of the text is shown.
            if (shownLength < fullText.length()) {
                shownLength += Character.charCount(Character.codePointAt(fullText, shownLength));
                setText(fullText.subSequence(0, shownLength));
                handler.postDelayed(this, delayPerChar);
            }
        }
    };

    public SlideshowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = getTextSize();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Accumulates across gestures: two pinches of 1.5 give 2.25, and anything past 3
                // stays at 3.
                scaleFactor = Math.max(1.0f, Math.min(scaleFactor * detector.getScaleFactor(), 3.0f));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scaleFactor);
                return true;
            }
        });
    }

    /**
     * Clears the view and types text in, waiting delayPerCharMillis before each character. A new
     * call replaces the text still being typed.
     */
    public void animateText(CharSequence text, long delayPerCharMillis) {
        handler.removeCallbacks(typeNext);
        fullText = text;
        shownLength = 0;
        delayPerChar = delayPerCharMillis;
        setText("");
        handler.postDelayed(typeNext, delayPerChar);
    }

    /**
     * Returning true keeps the whole gesture coming, so the detector sees both fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
