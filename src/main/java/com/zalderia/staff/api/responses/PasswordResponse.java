/*
 * Reply to a submitted SMS code, giving a numeric result code and a password string.
 */
package com.zalderia.staff.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PasswordResponse {
    /**
     * The value getCode returns when the submitted activation code was wrong.
     */
    public static final int INCORRECT_ACTIVATION_CODE = 1;

    @Expose
    @SerializedName("code")
    private int mCode;

    @Expose
    @SerializedName("password")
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
