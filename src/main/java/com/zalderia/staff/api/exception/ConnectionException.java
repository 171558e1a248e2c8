package com.zalderia.staff.api.exception;

/**
 * Общие ошибки при работе с соединением, не позволяющие получить ответ от сервера.
 */
public class ConnectionException extends NetworkException {
    /**
     * Keeps the cause so the underlying failure stays visible in the stack trace.
     */
    public ConnectionException(String s, Throwable cause) {
        super(s, cause);
    }
}
