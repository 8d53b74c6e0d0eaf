/*
 * TextView that, on construction, uses the bundled font and adds the theme's text shadow only when
 * its tag calls for one.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class GlitterTextView extends TextView {

    private final Context context;

    public GlitterTextView(Context context) {
        super(context);
        this.context = context;
        applyStyle();
    }

    public GlitterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyStyle();
    }

    public GlitterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyStyle();
    }

    private void applyStyle(){
        setTypeface(TypefaceUtils.load(context.getAssets(), "fonts/app/1.ttf"));
        try{
            // Views with no tag, or with a tag starting with "dayOf", get no shadow; a tag that is
            // not a String fails the cast, which is caught and also leaves no shadow.
            String tag = (String) getTag();
            if (tag != null && !tag.startsWith("dayOf"))
                setShadowLayer(5,5,5,ThemeManager.getInstance().getShadowColor());
        } catch (Exception e ){}
    }
}
