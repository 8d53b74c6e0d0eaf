/*
 * Shared string constants used as keys and stored values. Themer reads the chosen theme from the
 * default shared preferences under PREF_THEME_WHICH and compares the result against the
 * PREF_THEME_* strings, so those values must stay distinct and match what was saved. Each field is
 * a compile-time constant, so changing a value changes the key that every user of it reads and
 * writes, and data saved under the old string is not read through the new one.
 */
package com.Pridanor.Private.Secret.Diary.Utils;

public class Keys {

    public static final String PREF_LOCKTYPE = "locktype";
    public static final String PREF_PATTERE_STELTH = "stelth";
    public static final String PREF_LOCK_1 = "76" ;
    public static final String PREF_LOCK_2 = "43" ;
    public static final String PREF_LOCK_3 = "32" ;
    public static final String PREF_LOCK_4 = "56" ;
    //PATTERN
    public static final String PREF_PATTERN_1 = "39";
    public static final String PREF_PATTERN_2 = "3";
    public static final String PREF_PATTERN_3 = "62";
    public static final String PREF_PATTERN_4 = "59";
    public static final String PREF_PATTERN_5 = "86";
    public static final String PREF_PATTERN_6 = "35";
    public static final String PREF_PATTERN_7 = "90";
    public static final String PREF_PATTERN_8 = "17";
    public static final String PREF_PATTERN_9 = "69";
    /**
     * Holds the nine pattern keys in declaration order, so index 0 is PREF_PATTERN_1 and index 8
     * is PREF_PATTERN_9; reordering the literals changes which key each index yields.
     */
    public static final String[] PREF_PATTERN =
            {PREF_PATTERN_1, PREF_PATTERN_2, PREF_PATTERN_3,
                    PREF_PATTERN_4, PREF_PATTERN_5, PREF_PATTERN_6,
                    PREF_PATTERN_7, PREF_PATTERN_8, PREF_PATTERN_9};

    //FOR QUESTION
    public static final String PREF_SECURITY_QUES_INDEX = "ques_ques"; // To store index of Ques
    public static final String PREF_SECURITY_ANSWER = "ques_ans"; // To store Ans for the Ques

    //TIME
    public static final String PREF_HOUR = "hour";
    public static final String PREF_MINUTE = "minute";

    //THEME
    public static final String PREF_IS_THEME_CHOOSEN = "theme_choosen";
    public static final String PREF_THEME_WHICH = "which_theme";  // To store which theme is selected..
    /**
     * Themer's switches match these exact strings, and a saved value equal to none of them gets
     * the pink resources; orange and dark map to resources named Yellow and Black.
     */
    public static final String PREF_THEME_BROWN = "brown";
    public static final String PREF_THEME_PINK = "pink";
    public static final String PREF_THEME_DARK = "dark";
    public static final String PREF_THEME_RED = "red";
    public static final String PREF_THEME_BLUE = "blue";
    public static final String PREF_THEME_ORANGE = "orange";
    public static final String PREF_THEME_GREEN = "green";
    public static final String PREF_THEME_PURPLE = "purple";

    //JSON
    public static final String JSON_TEXT = "t";
    public static final String JSON_SIZE = "s";
    public static final String JSON_FONT = "p";
    public static final String JSON_COLOR = "c";

    public static final String JSON_IMAGES = "i";
    public static final String JSON_MUSIC = "m";
    public static final String JSON_FEELING = "fee";
    public static final String JSON_TITTLE = "tt";
    public static final String JSON_BG_COLOR = "nmn";
    public static final String JSON_BG_IMAGE = "mn";

    //FOR ADS
    public static final String ADS_FORCER = "zasxcd";
    public static final String ADS_FORCER_TIME2CHECK = "qwasaqsw";


    public static final String PREF_IS_FIRST_TIME = "ff";
}
