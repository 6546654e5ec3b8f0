// Stand-in for the Parse SDK's error type, thrown by the in-process cloud (ParseCloud).
package com.parse;

public class ParseException extends Exception {
    public static final int CONNECTION_FAILED = 100;
    public static final int OBJECT_NOT_FOUND = 101;

    public ParseException(int code, String message) {
        // Parse's message omits the code, kept for getCode().
        super(code + ": " + message);
    }
}
