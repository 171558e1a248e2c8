package com.zalderia.staff.api.requests;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * Класс для передачи смс проверочного кода.
 */
public class CodeRequest {
    @a_2
    @c (a = "code")
    private String mCode;

    /**
     * The code is stored exactly as given, with no trimming or digit filtering.
     */
    public CodeRequest(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
