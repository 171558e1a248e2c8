package com.zalderia.staff.api.exception;

/**
 * Невозможность получения корректного ответа от сервера
 * (отсутствует соединение с сетью, сервер не отвечает и пр.)
 */
public class NetworkException extends Exception {
    /**
     * All four constructors pass straight to Exception. Catching this type also catches the
     * connection and server-error subclasses.
     */
    public NetworkException() {
    }

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
