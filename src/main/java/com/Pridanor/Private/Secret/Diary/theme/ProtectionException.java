/*
 * Unchecked exception whose accessors report an empty stack trace, empty messages and no cause.
 */
package com.Pridanor.Private.Secret.Diary.theme;

public class ProtectionException extends RuntimeException {

    @Override
    public StackTraceElement[] getStackTrace() {return new StackTraceElement[0];}

    @Override
    public String getLocalizedMessage() {
        return "";
    }

    @Override
    public String getMessage() {return "";}
    @Override
    public Throwable getCause() {return null;}
}
