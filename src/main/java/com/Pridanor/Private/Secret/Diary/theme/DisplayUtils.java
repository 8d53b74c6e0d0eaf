/*
 * Small helpers for the views: scaling density-independent sizes to pixels with the display's
 * metrics, and turning a picked URI into a file path, either directly or through a content
 * resolver query.
 */
package com.Pridanor.Private.Secret.Diary.theme;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

/**
 * Converts sizes for the screen and finds the file behind a picked item.
 */
public class DisplayUtils {

    public static float dpToPx(Resources resources, float dp) {
        // At a density of 2, 24 dp becomes 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * A file URI gives its own path; a content URI gives the media store's data column, or null
     * when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // The finally block closes the cursor even if reading it throws.
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
