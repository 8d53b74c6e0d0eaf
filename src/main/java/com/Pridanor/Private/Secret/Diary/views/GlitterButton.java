/*
 * Button that, on construction, sets its font from the bundled font asset and adds a text shadow
 * in the theme's shadow color.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class GlitterButton extends Button {

    public GlitterButton(Context context) {
        super(context);
        applyStyle();
    }

    public GlitterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public GlitterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    /**
     * The four-argument View constructor exists only from Lollipop on, so this constructor can
     * only be used there.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GlitterButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyStyle();
    }

    private void applyStyle(){
        setTypeface(TypefaceUtils.load(getContext().getAssets(), "fonts/app/1.ttf"));
        // Blur radius 5 with an offset of 5 pixels right and 5 down.
        setShadowLayer(5,5,5,ThemeManager.getInstance().getShadowColor());
    }
}
