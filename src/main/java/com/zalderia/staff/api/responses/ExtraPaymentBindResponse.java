package com.zalderia.staff.api.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

public class ExtraPaymentBindResponse {

    /**
     * Stays null when nothing fills it; check it before opening the form.
     */
    @a_2
    @c (a = "formUrl")
    private String formUrl;

    /**
     * The code, state and message fields match those in TemplateResponse.
     */
    @a_2
    @c (a = "code")
    private int code;

    @a_2
    @c (a = "state")
    private String state;

    @a_2
    @c (a = "message")
    private String message;

    public String getFormUrl() {
        return formUrl;
    }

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
