/*
 * Finger painting on a view of fixed size. Strokes are kept as parallel lists of a Path and the
 * Paint it started with, and onDraw replays them in order. undo and clearAll must change both
 * lists together. Brush setters only affect strokes started after the call.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A transparent canvas of a fixed size that draws finger strokes, each with the brush colour and
 * size it was started with, so whatever is behind the view shows through.
 */
public class DrawingView extends View {

    private final int localWidth, localHeight;
    /**
     * paths and paints always have the same length; index i in one belongs to index i in the
     * other.
     */
    private final ArrayList<Path> paths = new ArrayList<Path>();
    private final ArrayList<Paint> paints = new ArrayList<Paint>();
    private int brushColor = Color.BLACK;
    /**
     * Width in pixels, passed straight to Paint.setStrokeWidth.
     */
    private int strokeSize = 10;

    public DrawingView(Context context, int width, int height) {
        super(context);
        localWidth = width;
        localHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always exactly the width and height given
        // to the constructor.
        setMeasuredDimension(localWidth, localHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke gets its own paint, so later brush changes leave it as drawn.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(brushColor);
                paint.setStrokeWidth(strokeSize);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                Path path = new Path();
                path.moveTo(event.getX(), event.getY());
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Extends the newest stroke and relies on this gesture's DOWN having added it.
                paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void setBrushColor(int color) {
        brushColor = color;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int size) {
        strokeSize = size;
    }

    /**
     * Removes the last stroke, if any.
     */
    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    public void clearAll() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    public int getlocalWidth() {
        return localWidth;
    }

    public int getlocalHeight() {
        return localHeight;
    }
}
