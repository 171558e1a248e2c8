/*
 * Base checked exception for use-case failures.
 */
package com.zalderia.usecases.exception;

public class UCException extends Exception {
    public UCException() {
    }

    public UCException(String message) {
        super(message);
    }

    public UCException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Reuses the cause's message as its own, so getMessage matches the wrapped exception.
     */
    public UCException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
