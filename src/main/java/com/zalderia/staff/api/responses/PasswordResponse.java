package com.zalderia.staff.api.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

public class PasswordResponse {
    /**
     * Compare getCode() with this value to detect a wrong activation code.
     */
    public static final int INCORRECT_ACTIVATION_CODE = 1;

    @a_2
    @c (a = "code")
    private int mCode;

    @a_2
    @c (a = "password")
    private String mPassword;

    /**
     * Код ответа сервера.
     * @return код ответа, например {@link #INCORRECT_ACTIVATION_CODE}
     */
    public int getCode() {
        return mCode;
    }

    public String getPassword() {
        return mPassword;
    }
}
