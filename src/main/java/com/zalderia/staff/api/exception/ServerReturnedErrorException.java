/*
 * Exception for an error the server itself reported, keeping its code and text apart from the
 * formatted message that is passed to the superclass.
 */
package com.zalderia.staff.api.exception;

/**
 * Класс исключений, сигнализирующий об ошибке, тип которой передан сервером.
 */
public class ServerReturnedErrorException extends NetworkException {
    private int code;
    private String message;
    private String source;

    public ServerReturnedErrorException(int code, String message, String source) {
        super(buildMessage(code, message, source));

        this.code = code;
        this.source = source;
        this.message = message;
    }

    private static String buildMessage(int code, String message, String source) {
        // For example, code 404, message "Not found" and source "cards" give: Error from cards:
        // Code 404, message "Not found".
        return String.format("Error from %s: Code %s, message \"%s\"",
                source, code, message);
    }

    public int getCode() {
        return code;
    }

    public String getServerMessage() {
        return message;
    }
}
