/*
 * Holds the labels a WheelView draws, as decimal strings of an integer range, together with the
 * pixel text size the wheel also uses to size its rows.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.content.Context;
import android.util.TypedValue;

/**
 * The numbers min..max as the items of a WheelView, so item i of a 0..9 adapter shows digit i.
 * Also gives the size, 24sp, the wheel draws them at.
 */
public class ArrayWheelAdapter {

    private final String[] items;
    final float textSize;

    public ArrayWheelAdapter(Context context, int min, int max) {
        // min 1 and max 12 give twelve items, "1" to "12".
        items = new String[max - min + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(min + i);
        }
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics());
    }

    int getItemsCount() {
        return items.length;
    }

    String getItemText(int index) {
        return items[index];
    }
}
