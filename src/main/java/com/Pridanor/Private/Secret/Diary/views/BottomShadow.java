/*
 * Plain view whose background is a vertical gradient, with the theme's main color at the bottom
 * and the Shadow color at the top. Each constructor applies it once, so the colors are those of
 * the theme when the view is built.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

public class BottomShadow extends View {

    public BottomShadow(Context context) {
        super(context);
        applyBackground();
    }

    public BottomShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public BottomShadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    private void applyBackground(){
        // setBackground exists only from Jelly Bean on; older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(getShadow());
        else
            setBackgroundDrawable(getShadow());
    }

    private GradientDrawable getShadow(){
        int [] colors = {getResources().getColor(ThemeManager.getInstance().getMainColor()),getResources().getColor(R.color.Shadow)};
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,colors);
    }
}
