/*
 * Crops a bitmap. The rectangle stays in bitmap pixels. Drawing and edge hit tests map it to view
 * pixels through the image matrix, and finger movement is divided by the matrix scale to get back
 * to bitmap pixels. setImageBitmap must run before any touch or crop, because both read the stored
 * bitmap.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.Pridanor.Private.Secret.Diary.theme.DisplayUtils;

/**
 * Shows a picture with a crop rectangle over it. Dragging near an edge or corner moves that edge or
 * corner, dragging elsewhere moves the whole rectangle. The rectangle starts as the whole picture.
 */
public class CropView extends ImageView {

    private Bitmap bitmap;
    /** The crop rectangle in the bitmap's own pixels. */
    private final RectF crop = new RectF();
    private final Paint framePaint = new Paint();
    /**
     * Set on ACTION_DOWN; when all four are false, a drag moves the whole rectangle.
     */
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    /**
     * Touch point of the previous event in view pixels, so each move applies only the change since
     * then.
     */
    private float lastX, lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DisplayUtils.dpToPx(getResources(), 2));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        crop.set(0, 0, bm.getWidth(), bm.getHeight());
    }

    public Bitmap getCroppedBitmap() {
        // Truncating the float edges keeps the cut inside the bitmap, since the edges stay within
        // it and at least one pixel apart.
        return Bitmap.createBitmap(bitmap, (int) crop.left, (int) crop.top, (int) crop.width(), (int) crop.height());
    }

    private RectF shownCrop() {
        RectF shown = new RectF(crop);
        // The matrix holds the scale and offset set by FIT_CENTER, so this maps bitmap pixels to
        // view pixels.
        getImageMatrix().mapRect(shown);
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF shown = shownCrop();
        // Dim everything outside the rectangle.
        canvas.save();
        // DIFFERENCE leaves only the outside drawable; restore lifts that clip before the frame is
        // drawn.
        canvas.clipRect(shown, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF shown = shownCrop();
                float reach = DisplayUtils.dpToPx(getResources(), 24);
                dragLeft = Math.abs(x - shown.left) < reach;
                // When the rectangle is so small that one touch is near two opposite edges, left
                // wins over right and top wins over bottom.
                dragRight = !dragLeft && Math.abs(x - shown.right) < reach;
                dragTop = Math.abs(y - shown.top) < reach;
                dragBottom = !dragTop && Math.abs(y - shown.bottom) < reach;
                break;
            case MotionEvent.ACTION_MOVE:
                float[] values = new float[9];
                // Only the scale matters here, because FIT_CENTER has no skew and the offset
                // cancels out in a difference. At scale 0.5, a 10 px finger move is 20 bitmap
                // pixels.
                getImageMatrix().getValues(values);
                // Finger movement in bitmap pixels.
                float dx = (x - lastX) / values[Matrix.MSCALE_X], dy = (y - lastY) / values[Matrix.MSCALE_Y];
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                if (!(dragLeft || dragTop || dragRight || dragBottom)) {
                    // Clamped so the whole rectangle stays inside: with left at 30 and dx at -50,
                    // the move is cut to -30.
                    crop.offset(clamp(dx, -crop.left, width - crop.right), clamp(dy, -crop.top, height - crop.bottom));
                } else {
                    // Edges stay inside the picture and at least one pixel apart.
                    if (dragLeft) crop.left = clamp(crop.left + dx, 0, crop.right - 1);
                    if (dragRight) crop.right = clamp(crop.right + dx, crop.left + 1, width);
                    if (dragTop) crop.top = clamp(crop.top + dy, 0, crop.bottom - 1);
                    if (dragBottom) crop.bottom = clamp(crop.bottom + dy, crop.top + 1, height);
                }
                invalidate();
                break;
            default:
                return false;
        }
        // Also stored on DOWN, so the first MOVE is measured from where the finger landed.
        lastX = x;
        lastY = y;
        return true;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
