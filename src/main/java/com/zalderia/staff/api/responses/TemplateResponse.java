/*
 * Generic status reply with a numeric code, a state string and a message. APIClient returns it
 * when a bound bank card's settings are changed or the card is deleted.
 */
package com.zalderia.staff.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TemplateResponse {

    @Expose
    @SerializedName("code")
    private int code;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("message")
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
