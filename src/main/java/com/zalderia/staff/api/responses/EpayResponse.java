/*
 * Gson reads the reply into code and message. code can also be set, while message can only be
 * read.
 */
package com.zalderia.staff.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an e-pay transfer or of its status check.
 */
public class EpayResponse {

    /**
     * Stays 0 when the reply has no code field.
     */
    @Expose
    @SerializedName("code")
    private int code;

    @Expose
    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }
}
