/*
 * Turns one touch gesture into a sequence of distinct grid cells. A touch maps to a cell by
 * splitting the width into thirds, and counts only inside that cell's circle. Each accepted cell
 * goes into both the Cell list and the digit string, and onDraw reads the string to know which
 * circles are picked. Every touch step calls the listener, so setOnPatternListener must be called
 * before the view is touched or cleared.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A square 3x3 grid of circles the user joins with one stroke to draw an unlock pattern. The
 * pattern is reported as its cells and as a string of cell numbers, "1" top left to "9" bottom
 * right, each cell at most once.
 */
public class MetarialLockPatternView extends View {

    /** The circle's radius, and the distance within which a touch picks its cell, per cell size. */
    private static final float CIRCLE_RADIUS = 0.3f;
    private static final int CORRECT_COLOR = Color.rgb(76, 175, 80);

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern, String simplePattern);

        void onPatternDetected(List<Cell> pattern, String simplePattern);
    }

    /** How the pattern is coloured: green while drawing and when Correct, red when Wrong. */
    public enum DisplayMode {
        Correct, Wrong
    }

    /** One circle of the grid. */
    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * The same pattern in two forms, always changed together: cells in order for callers, and
     * digits for duplicate checks and drawing.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final StringBuilder simplePattern = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True between DOWN and UP, while onDraw extends the path to the finger.
     */
    private boolean inProgress;
    private boolean tactileFeedback;
    private boolean stealthMode;
    private float touchX, touchY;

    public MetarialLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** Gives haptic feedback on each cell added. */
    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** Hides the path and the picked circles, except when the pattern is shown as Wrong. */
    public void setInStealthMode(boolean inStealthMode) {
        stealthMode = inStealthMode;
    }

    public void clearPattern() {
        pattern.clear();
        simplePattern.setLength(0);
        displayMode = DisplayMode.Correct;
        invalidate();
        // Called on every clear, including the one that opens a new gesture.
        listener.onPatternCleared();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a non-empty pattern is cleared, so the first gesture gets no
                // onPatternCleared.
                if (!pattern.isEmpty()) {
                    clearPattern();
                }
                inProgress = true;
                listener.onPatternStart();
                addCellAtTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAtTouch();
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                // A gesture that touched no circle reports nothing. The listener receives the live
                // list, not a copy.
                if (!pattern.isEmpty()) {
                    listener.onPatternDetected(pattern, simplePattern.toString());
                }
                break;
        }
        // Every event redraws, so the trailing line follows the finger even when no cell is added.
        invalidate();
        return true;
    }

    private void addCellAtTouch() {
        float size = getWidth() / 3f;
        int row = (int) (touchY / size);
        int column = (int) (touchX / size);
        // Negative coordinates need their own test, because the int cast truncates toward zero:
        // -10 / 100 gives row 0.
        if (touchX < 0 || touchY < 0 || row > 2 || column > 2) {
            return;
        }
        float dx = touchX - center(column);
        float dy = touchY - center(row);
        // Row 1, column 2 gives '1' + 5, which is '6'.
        char number = (char) ('1' + row * 3 + column);
        // In a 300 px view a cell is 100 px, so a touch must be within 30 px of its centre. The
        // distances are compared squared.
        if (dx * dx + dy * dy > size * CIRCLE_RADIUS * size * CIRCLE_RADIUS
                || simplePattern.indexOf(String.valueOf(number)) >= 0) {
            return;
        }
        pattern.add(new Cell(row, column));
        simplePattern.append(number);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        listener.onPatternCellAdded(pattern, simplePattern.toString());
    }

    /** The centre of row or column i. */
    private float center(int i) {
        return (i + 0.5f) * getWidth() / 3f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller offered size is used for both sides, which keeps the view square; the rows
        // can then use the width's thirds.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getWidth() / 3f;
        boolean showPattern = !stealthMode || displayMode == DisplayMode.Wrong;
        int color = displayMode == DisplayMode.Wrong ? Color.RED : CORRECT_COLOR;
        // Everything scales with the cell: a 100 px cell gives a 5 px line, a 30 px ring and a 10
        // px dot.
        paint.setStrokeWidth(size / 20);
        for (int i = 0; i < 9; i++) {
            // Circle i is digit i + 1, at row i / 3 and column i % 3.
            boolean picked = showPattern && simplePattern.indexOf(String.valueOf(i + 1)) >= 0;
            paint.setColor(picked ? color : Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(center(i % 3), center(i / 3), size * CIRCLE_RADIUS, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(center(i % 3), center(i / 3), size / 10, paint);
        }
        if (!showPattern || pattern.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(center(pattern.get(0).column), center(pattern.get(0).row));
        for (Cell cell : pattern) {
            path.lineTo(center(cell.column), center(cell.row));
        }
        if (inProgress) {
            // While drawing, a last segment runs from the newest cell to the finger.
            path.lineTo(touchX, touchY);
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }
}
