package com.Pridanor.Private.Secret.Diary;

import android.content.pm.Signature;

import static org.robolectric.Shadows.shadowOf;

/**
 * The real Application, on a package that is signed as every installed app is (Robolectric leaves
 * it unsigned). The signature is not the app's own, so the licence check finds no valid app and no
 * ad-free key.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("00")};
        super.onCreate();
    }
}
