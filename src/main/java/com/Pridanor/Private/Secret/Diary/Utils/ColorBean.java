/*
 * Mutable holder pairing an int color with an int color_size; neither setter checks its value, and
 * both start at 0.
 */
package com.Pridanor.Private.Secret.Diary.Utils;

public class ColorBean {
    private int color;
    private int color_size;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor_size() {
        return color_size;
    }

    public void setColor_size(int color_size) {
        this.color_size = color_size;
    }
}
