package com.zalderia.staff.api.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * Common status reply with code, state and message and no other payload.
 */
public class TemplateResponse {

    @a_2
    @c (a = "code")
    private int code;

    @a_2
    @c (a = "state")
    private String state;

    @a_2
    @c (a = "message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
