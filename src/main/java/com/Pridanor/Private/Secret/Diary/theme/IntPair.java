/*
 * Holds two ints, both zero until set, read through first() and getSecond() and written through
 * the two setters.
 */
package com.Pridanor.Private.Secret.Diary.theme;

public class IntPair {
    private int first;
    private int second;

    public int first() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
