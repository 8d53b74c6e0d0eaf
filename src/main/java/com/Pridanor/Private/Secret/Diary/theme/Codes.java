/*
 * Holds a public constant array of nine numeric strings.
 */
package com.Pridanor.Private.Secret.Diary.theme;

public class Codes {
    public final static String[] codes = {"39","3","62","59","86",
            "35","90","17","69"};
}
