/*
 * Unchecked, so callers need not declare it; getMessage and getLocalizedMessage return an empty
 * string, getCause returns null and getStackTrace returns a zero-length array.
 */
package com.Pridanor.Private.Secret.Diary.Utils;

// Exception that hides its message, cause and stack trace.

public class SecretException extends RuntimeException{
    @Override
    public StackTraceElement[] getStackTrace() {
        return new StackTraceElement[0];
    }

    @Override
    public Throwable getCause() {
        return null;
    }

    @Override
    public String getLocalizedMessage() {
        return "";
    }

    @Override
    public String getMessage() {
        return "";
    }
}
