/*
 * Process-wide setup that runs once in onCreate: it stores itself and creates the shared
 * DiaryStorage and FileManager. It then configures the Calligraphy default font, the Universal
 * Image Loader, the theme and the licence check. The static getters hand these out to the rest of
 * the app and return null if read before onCreate has run. Activities call applyWindowSettings so
 * each screen picks up the theme that ThemeManager holds.
 */
package com.Pridanor.Private.Secret.Diary;

import android.app.Activity;
import android.content.Context;

import com.Pridanor.Private.Secret.Diary.Utils.FileManager;
import com.Pridanor.Private.Secret.Diary.theme.DiaryStorage;
import com.Pridanor.Private.Secret.Diary.theme.LicenseChecker;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Sets up the app font, the image loader, the theme and the licence check once per process, and
 * hands out the diary's storage.
 */
public class Application extends android.app.Application {

    private static Application instance;
    private static DiaryStorage diaryStorage;
    private static FileManager fileManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of the setup, so getContext already returns this application while
        // that setup runs.
        instance = this;
        diaryStorage = new DiaryStorage(this);
        fileManager = new FileManager(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/app/1.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // ThemeManager is initialised here because applyWindowSettings and the screens reach it
        // through getInstance.
        ThemeManager.init(this).applyTheme(this);
        LicenseChecker.init(this);
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Returns the application rather than an activity, so the context outlives any single screen.
     */
    public static Context getContext() {
        return instance;
    }

    public static DiaryStorage getDiaryStorage() {
        return diaryStorage;
    }

    public static FileManager fileManager() {
        return fileManager;
    }

    /**
     * Gives a screen the theme the user chose; called before super.onCreate.
     */
    public static void applyWindowSettings(Activity activity) {
        ThemeManager.getInstance().applyTheme(activity);
    }
}
