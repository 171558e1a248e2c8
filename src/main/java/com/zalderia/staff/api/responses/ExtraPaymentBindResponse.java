/*
 * Reply to the bind request: a formUrl string plus the same code, state and message fields that
 * TemplateResponse has. APIClient.API.bindPayment delivers it through a callback.
 */
package com.zalderia.staff.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExtraPaymentBindResponse {

    @Expose
    @SerializedName("formUrl")
    private String formUrl;

    @Expose
    @SerializedName("code")
    private int code;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("message")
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
