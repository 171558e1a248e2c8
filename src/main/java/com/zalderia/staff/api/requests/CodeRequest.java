/*
 * Wraps an SMS verification code so that Gson sends it as the single key "code".
 * APIClient.API.sendRegCode posts it.
 */
package com.zalderia.staff.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Класс для передачи смс проверочного кода.
 */
public class CodeRequest {
    @Expose
    @SerializedName("code")
    private String mCode;

    public CodeRequest(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
