package com.Pridanor.Private.Secret.Diary.Utils;

public class Logs {

    //"This Class is to Manage Logcat Messages"
    private static final String LogTag = "Aman";

    /**
     * Accepts any number of messages, but the body is empty, so calls produce no output.
     */
    public static void d(String... messages) {
    }
}
