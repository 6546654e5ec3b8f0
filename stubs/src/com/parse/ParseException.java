// Stand-in for the Parse SDK's error type, thrown by the in-process cloud (ParseCloud).
package com.parse;

public class ParseException extends Exception {
    public static final int OBJECT_NOT_FOUND = 101;

    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
