package com.Pridanor.Private.Secret.Diary.theme;

public class Logger {
    // Logging is disabled; messages are discarded
    public static void log(String message) {}
}
