/*
 * Carries the server's error code and message; the exception message includes only the code, while
 * getServerMessage returns the server text.
 */
package com.zalderia.usecases.exception;

public class ServerReturnedUnknownErrorUCException extends UCException {
    private int code;
    private String message;

    public ServerReturnedUnknownErrorUCException(int code, String message) {
        super("Server returned unknown error, code " + code);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getServerMessage() {
        return message;
    }
}
