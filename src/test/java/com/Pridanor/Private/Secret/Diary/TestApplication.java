/*
 * Robolectric uses this class in place of the package's Application because of its Test prefix, so
 * every test in the package starts through it.
 */
package com.Pridanor.Private.Secret.Diary;

import android.content.pm.Signature;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The real Application on a device as phones are: its external storage is mounted and its package
 * is signed (Robolectric leaves both out). The signature is not the app's own, so the licence check
 * finds no valid app and no ad-free key.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        // Both settings are made before super.onCreate, so they are already in place when the
        // app's own startup code runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("00")};
        super.onCreate();
    }
}
