/*
 * Maps the theme name saved under PREF_THEME_WHICH to style, color and drawable resource IDs. The
 * name is read once when an instance is built and never changes afterwards, so a new choice only
 * takes effect through initNgetInstance, which replaces the shared instance. Every lookup switches
 * on that string, and a value matching no PREF_THEME_* constant falls through to the pink
 * resources. When no shared instance exists, getInstance returns a fresh, unshared one built from
 * the application context.
 */
package com.Pridanor.Private.Secret.Diary.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.view.View;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.activites.SettingsActivity;
import com.Pridanor.Private.Secret.Diary.activites.SlideShowActivity;

import static com.Pridanor.Private.Secret.Diary.R.color.*;
import static com.Pridanor.Private.Secret.Diary.R.style.*;
import static com.Pridanor.Private.Secret.Diary.Utils.Keys.*;

public class Themer {
    //"This Class is Used to manage or Make Theme"
    private final String theme;
    /**
     * Shared instance; it stays null until initNgetInstance runs and is cleared again by
     * endInstance.
     */
    private static Themer themer;

    private Themer(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        theme = preferences.getString(Keys.PREF_THEME_WHICH, PREF_THEME_PINK);
    }

    /**
     * Clears the static instance, whichever object this is called on; afterwards each getInstance
     * call re-reads the preferences into a new, unstored object.
     */
    public void endInstance(){
        themer = null;
    }

    /**
     * Always builds a new instance, even when one exists, so this is the call that picks up a
     * theme changed in preferences.
     */
    public static synchronized Themer initNgetInstance(Context context){
        themer = new Themer(context);
        return themer;
    }

    /**
     * Not synchronized, and the fallback object is not stored: two calls made before
     * initNgetInstance return two separate objects, each reading the preferences again.
     */
    public static Themer getInstance(){
        if(themer == null){
            return new Themer(Application.getContext());
        }
        return themer;
    }

    /**
     * Example: a saved "orange" gives AppThemeYellow and "dark" gives AppThemeBlack, while a
     * missing preference becomes PREF_THEME_PINK and gives AppThemePink.
     */
    public int getTheme(){
        switch (theme) {
            case PREF_THEME_BLUE:
                return AppThemeBlue;
            case PREF_THEME_ORANGE:
                return AppThemeYellow;
            case PREF_THEME_RED:
                return AppThemeRed;
            case PREF_THEME_BROWN:
                return AppThemeBrown;
            case PREF_THEME_GREEN:
                return AppThemeGreen;
            case PREF_THEME_PURPLE:
                return AppThemePurple;
            case PREF_THEME_DARK:
                return AppThemeBlack;
            default:
                return AppThemePink;

        }
    }

    public int getSettingsTheme(){
        switch (theme) {
            case PREF_THEME_BLUE:
                return SettingsThemeBlue;
            case PREF_THEME_ORANGE:
                return SettingsThemeYellow;
            case PREF_THEME_RED:
                return SettingsThemeRed;
            case PREF_THEME_BROWN:
                return SettingsThemeBrown;
            case PREF_THEME_GREEN:
                return SettingsThemeGreen;
            case PREF_THEME_PURPLE:
                return SettingsThemePurple;
            case PREF_THEME_DARK:
                return SettingsThemeBlack;
            default:
                return SettingsThemePink;

        }
    }

    /**
     * Reached only through setSlideShowTheme.
     */
    private int getSlideshowTheme(){
        switch (theme) {
            case PREF_THEME_BLUE:
                return SlideShowThemeBlue;
            case PREF_THEME_ORANGE:
                return SlideShowThemeYellow;
            case PREF_THEME_RED:
                return SlideShowThemeRed;
            case PREF_THEME_BROWN:
                return SlideShowThemeBrown;
            case PREF_THEME_GREEN:
                return SlideShowThemeGreen;
            case PREF_THEME_PURPLE:
                return SlideShowThemePurple;
            case PREF_THEME_DARK:
                return SlideShowThemeBlack;
            default:
                return SlideShowThemePink;

        }
    }

    public void setTheme(android.app.Application application){
        application.setTheme(getTheme());
    }

    public void setSlideShowTheme(SlideShowActivity activity){
        activity.setTheme(getSlideshowTheme());
    }

    /**
     * Because the check uses instanceof, subclasses of SettingsActivity also get the settings
     * style. Activity.setTheme takes effect for views inflated after it, so call this before
     * setContentView.
     */
    public void setTheme(Activity activity){
        if(activity instanceof SettingsActivity){
                activity.setTheme(getSettingsTheme());
        }else{
            activity.setTheme(getTheme());
        }
    }

    /**
     * Returns a color resource ID, not a color value, so resolve it through Resources.getColor as
     * setBackgroundColor does; brown uses the unsuffixed MainColor.
     */
    public int getMainColor(){
        switch (theme) {
            case PREF_THEME_BLUE:
                return MainColor_Indigo;
            case PREF_THEME_ORANGE:
                return MainColor_Orange;
            case PREF_THEME_RED:
                return MainColor_Red;
            case PREF_THEME_BROWN:
                return MainColor;
            case PREF_THEME_GREEN:
                return MainColor_Green;
            case PREF_THEME_PURPLE:
                return MainColor_Purple;
            case PREF_THEME_DARK:
                return MainColor_Black;
            default:
                return MainColor_Pink;

        }
    }

    public int getAccentColor(){
        switch (theme) {
            case PREF_THEME_BLUE:
                return AccentColor_Indigo;
            case PREF_THEME_ORANGE:
                return AccentColor_Orange;
            case PREF_THEME_RED:
                return AccentColor_Red;
            case PREF_THEME_BROWN:
                return AccentColor;
            case PREF_THEME_GREEN:
                return AccentColor_Green;
            case PREF_THEME_PURPLE:
                return AccentColor_Purple;
            case PREF_THEME_DARK:
                return AccentColor_Black;
            default:
                return AccentColor_Pink;
        }
    }

    public int getpaperColor(){
        switch (theme) {
            case PREF_THEME_BLUE:
                return PaperBG_blue;
            case PREF_THEME_ORANGE:
                return PaperBG_yellow;
            case PREF_THEME_RED:
                return PaperBG_red;
            case PREF_THEME_BROWN:
                return PaperBG;
            case PREF_THEME_GREEN:
                return PaperBG_green;
            case PREF_THEME_PURPLE:
                return PaperBG_purple;
            case PREF_THEME_DARK:
                return PaperBG_black;
            default:
                return PaperBG_Pink;
        }
    }

    /**
     * Only brown has its own shadow color; every other theme shares Shadow.
     */
    public int getShadowColor(){
        switch (theme) {
            case PREF_THEME_BROWN:
                return Shadow_brown;
            default:
                return Shadow;
        }
    }

    public
    @DrawableRes
    int getSnowFlare(){
        switch (theme) {
            case PREF_THEME_BLUE:
                return R.drawable.rain_drop;
            case PREF_THEME_ORANGE:
                return R.drawable.bubble;
            case PREF_THEME_RED:
                return R.drawable.rose;
            case PREF_THEME_BROWN:
                return R.drawable.leaf_brown;
            case PREF_THEME_GREEN:
                return R.drawable.leaf_green;
            case PREF_THEME_PURPLE:
                return R.drawable.leaf_green;
            case PREF_THEME_DARK:
                return R.drawable.snow_flakes_pic;
            default:
                return R.drawable.heart;
        }
    }

    /**
     * Paints the view with the accent color, not the main color, resolving the ID through the
     * view's own Resources; a null view is ignored.
     */
    public void setBackgroundColor(View action_bar_container) {
        if(action_bar_container != null) {
            action_bar_container.setBackgroundColor(action_bar_container.getResources().getColor(getAccentColor()));
        }
    }
}
