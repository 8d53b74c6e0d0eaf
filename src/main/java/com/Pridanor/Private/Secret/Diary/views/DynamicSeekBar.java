/*
 * SeekBar tinted with the theme's main color. Each constructor replaces the thumb with a 20 dp
 * circle and tints the progress drawable, reading the color once at construction.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.Pridanor.Private.Secret.Diary.theme.DisplayUtils;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

public class DynamicSeekBar extends SeekBar {

    public DynamicSeekBar(Context context) {
        super(context);
        initStyle(context);
    }

    public DynamicSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context);
    }

    public DynamicSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context);
    }

    private void initStyle(Context context) {
        int color = context.getResources().getColor(ThemeManager.getInstance().getMainColor());
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        // An OvalShape drawable has no size of its own, so width and height are set here to give
        // the thumb fixed dimensions.
        shapeDrawable.setIntrinsicHeight((int) DisplayUtils.dpToPx(getResources(), 20));
        shapeDrawable.setIntrinsicWidth((int) DisplayUtils.dpToPx(getResources(), 20));
        shapeDrawable.setDither(true);
        // SRC_IN keeps the circle's shape and alpha but paints all of it in the theme color.
        shapeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        this.setThumb(shapeDrawable);
        // The same filter recolors the bar's progress drawable, so track and thumb share one
        // color.
        getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setThumb(Drawable thumb){
        super.setThumb(thumb);
    }
}
