/*
 * Signals a connection failure, wrapping the original exception under a fixed message.
 */
package com.zalderia.usecases.exception;

public class NoInternetUCException extends UCException {
    public NoInternetUCException(Exception e) {
        super("No internet found", e);
    }
}
