/*
 * Maps the user's saved theme choice to style, color and drawable resources and applies them to
 * the application, activities and views. The choice is read once from default shared preferences
 * under "which_theme", defaulting to "pink", and kept in a final field, so every lookup on one
 * instance gives the same theme. init builds and caches the shared instance, and getInstance
 * returns it. Each lookup switches over the same eight names and falls back to the pink resource
 * for any other name.
 */
package com.Pridanor.Private.Secret.Diary.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.activites.SettingsActivity;
import com.Pridanor.Private.Secret.Diary.activites.SlideShowActivity;

public class ThemeManager {

    /**
     * Set only by init; getInstance never stores into it.
     */
    private static ThemeManager instance;
    /**
     * Fixed at construction, so a changed preference takes effect only on a newly built instance,
     * such as after init runs again.
     */
    private final String themeName;

    private ThemeManager(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        themeName = prefs.getString("which_theme", "pink");
    }
    /**
     * Replaces any cached instance with one reading the current preference.
     */
    synchronized  public static ThemeManager init(Context context) {
        instance = new ThemeManager(context);
        return instance;
    }

    /**
     * Falls back to a new, uncached instance on each call when init has not run, which still
     * reflects the saved preference.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            return new ThemeManager(Application.getInstance());
        }
        return instance;
    }

    /**
     * Returns a style resource id; an unknown name such as "orange" matches no case and keeps the
     * initial pink style.
     */
    public int getAppTheme() {
        int theme = R.style.AppThemePink;
        // A String switch compares with equals, so matching is case-sensitive and "Pink" falls
        // back to the default.
        switch (themeName) {
            case "pink" :
                theme = R.style.AppThemePink;
                break;
            case "blue" :
                theme = R.style.AppThemeBlue;
                break;
            case "red" :
                theme = R.style.AppThemeRed;
                break;
            case "brown" :
                theme = R.style.AppThemeBrown;
                break;
            case "yellow" :
                theme = R.style.AppThemeYellow;
                break;
            case "green" :
                theme = R.style.AppThemeGreen;
                break;
            case "purple" :
                theme = R.style.AppThemePurple;
                break;
            case "dark" :
                theme = R.style.AppThemeBlack;
                break;
        }
        return theme;
    }

    /**
     * Style used instead of the app style when the activity is a SettingsActivity; same fallback
     * to pink.
     */
    public int getSettingsTheme() {
        int theme = R.style.SettingsThemePink;
        switch (themeName) {
            case "pink" :
                theme = R.style.SettingsThemePink;
                break;
            case "blue" :
                theme = R.style.SettingsThemeBlue;
                break;
            case "brown" :
                theme = R.style.SettingsThemeBrown;
                break;
            case "yellow" :
                theme = R.style.SettingsThemeYellow;
                break;
            case "green" :
                theme = R.style.SettingsThemeGreen;
                break;
            case "red" :
                theme = R.style.SettingsThemeRed;
                break;
            case "purple" :
                theme = R.style.SettingsThemePurple;
                break;
            case "dark" :
                theme = R.style.SettingsThemeBlack;
                break;
        }
        return theme;
    }

    /**
     * Private: reached only through applyTheme(SlideShowActivity).
     */
    private int getSlideShowTheme() {
        int theme = R.style.SlideShowThemePink;
        switch (themeName) {
            case "pink" :
                theme = R.style.SlideShowThemePink;
                break;
            case "blue" :
                theme = R.style.SlideShowThemeBlue;
                break;
            case "red" :
                theme = R.style.SlideShowThemeRed;
                break;
            case "brown" :
                theme = R.style.SlideShowThemeBrown;
                break;
            case "yellow" :
                theme = R.style.SlideShowThemeYellow;
                break;
            case "green" :
                theme = R.style.SlideShowThemeGreen;
                break;
            case "purple" :
                theme = R.style.SlideShowThemePurple;
                break;
            case "dark" :
                theme = R.style.SlideShowThemeBlack;
                break;
        }
        return theme;
    }

    /**
     * Sets the base theme on the Application object; always the app style, never the settings or
     * slide-show variant.
     */
    public void applyTheme(android.app.Application app) {
        app.setTheme(getAppTheme());
    }

    /**
     * Overloads are chosen at compile time, so a SlideShowActivity held in an Activity variable
     * lands here and gets the app style, not its slide-show style. Activity.setTheme affects only
     * views inflated afterwards, so call this before setContentView.
     */
    public void applyTheme(Activity activity) {
        activity.setTheme(activity instanceof SettingsActivity ? getSettingsTheme() : getAppTheme());
    }

    /**
     * Picked when the compile-time type is SlideShowActivity, applying its own style.
     */
    public void applyTheme(SlideShowActivity activity) {
        activity.setTheme(getSlideShowTheme());
    }

    /**
     * Returns a color resource id, not a color value; "brown" maps to the unsuffixed MainColor.
     */
    public int getMainColor() {
    	int color = R.color.MainColor_Pink;
        switch (themeName) {
            case "pink" :
                color = R.color.MainColor_Pink;
                break;
            case "blue" :
                color = R.color.MainColor_Blue;
                break;
            case "brown" :
                color = R.color.MainColor;
                break;
            case "yellow" :
                color = R.color.MainColor_Yellow;
                break;
            case "green" :
                color = R.color.MainColor_Green;
                break;
            case "red" :
                color = R.color.MainColor_Red;
                break;
            case "purple" :
                color = R.color.MainColor_Purple;
                break;
            case "dark" :
                color = R.color.MainColor_Black;
                break;
        }
        return color;
    }

    /**
     * Same mapping pattern as getMainColor, with "brown" on the unsuffixed AccentColor.
     */
    public int getAccentColor() {
    	int color = R.color.AccentColor_Pink;
        switch (themeName) {
            case "pink" :
           color = R.color.AccentColor_Pink;
                break;
            case "blue" :
           color = R.color.AccentColor_Blue;
                break;
            case "red" :
           color = R.color.AccentColor_Red;
                break;
            case "brown" :
           color = R.color.AccentColor;
                break;
            case "yellow" :
           color = R.color.AccentColor_Yellow;
                break;
            case "green" :
           color = R.color.AccentColor_Green;
                break;
            case "purple" :
           color = R.color.AccentColor_Purple;
                break;
            case "dark" :
           color = R.color.AccentColor_Black;
                break;
        }
        return color;
    }

    /**
     * Color resource id; "brown" uses the unsuffixed PaperBG.
     */
    public int getPaperBackground() {
        int color = R.color.PaperBG_Pink;
        switch (themeName) {
            case "pink" :
                color = R.color.PaperBG_Pink;
                break;
            case "blue" :
                color = R.color.PaperBG_blue;
                break;
            case "red" :
                color = R.color.PaperBG_red;
                break;
            case "brown" :
                color = R.color.PaperBG;
                break;
            case "yellow" :
                color = R.color.PaperBG_yellow;
                break;
            case "green" :
                color = R.color.PaperBG_green;
                break;
            case "purple" :
                color = R.color.PaperBG_purple;
                break;
            case "dark" :
                color = R.color.PaperBG_black;
                break;
        }
        return color;
    }

    /**
     * Every name except "brown" resolves to the shared Shadow color, unknown names included via
     * the initial value.
     */
    public int getShadowColor() {
        int color = R.color.Shadow;
        switch (themeName) {
            case "pink" :
                color =  R.color.Shadow;
                break;
            case "blue" :
                color =  R.color.Shadow;
                break;
            case "red" :
                color = R.color.Shadow;
                break;
            case "brown" :
                color =  R.color.Shadow_brown;
                break;
            case "yellow" :
                color = R.color.Shadow;
                break;
            case "green" :
                color =  R.color.Shadow;
                break;
            case "purple" :
                color =  R.color.Shadow;
                break;
            case "dark" :
                color =  R.color.Shadow;
                break;
        }
        return color;
    }

    /**
     * Sets a drawable background; a null view is ignored, and pink doubles as the default for
     * unknown names.
     */
    public void applyBackground(View picker) {
        if (picker != null) {
            switch (themeName) {
                case "pink" :
                default :
                    picker.setBackgroundResource(R.drawable.bg_pink);
                    break;
                case "brown" :
                    picker.setBackgroundResource(R.drawable.bg_brown);
                    break;
                case "blue" :
                    picker.setBackgroundResource(R.drawable.bg_blue);
                    break;
                case "yellow" :
                    picker.setBackgroundResource(R.drawable.bg_yellow);
                    break;
                case "red" :
                    picker.setBackgroundResource(R.drawable.bg_red);
                    break;
                case "green" :
                    picker.setBackgroundResource(R.drawable.bg_green);
                    break;
                case "purple" :
                    picker.setBackgroundResource(R.drawable.bg_purple);
                    break;
                case "dark" :
                    picker.setBackgroundResource(R.drawable.bg_black);
                    break;
            }
        }

    }

    /**
     * Resolves the color resource id from getMainColor to an actual color through the view's own
     * resources; a null view is ignored.
     */
    public void applyMainColor(View picker) {
        if (picker != null) {
            picker.setBackgroundColor(picker.getContext().getResources().getColor(getMainColor()));
        }
    }

    /**
     * Same as applyMainColor, using getAccentColor.
     */
    public void applyAccentColor(View picker) {
        if (picker != null) {
            picker.setBackgroundColor(picker.getContext().getResources().getColor(getAccentColor()));
        }
    }
}
