/*
 * Request body for a table booking. It is written only through setters and turned into JSON by
 * Gson under the @SerializedName keys.
 */
package com.zalderia.staff.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Table booking sent by e-mail to the place (date as yyyy-MM-ddTHH:mm:00).
 */
public class BookingRequest {

    /**
     * point is a plain int, so an unset point is sent as 0 rather than left out.
     */
    @Expose
    @SerializedName("point")
    private int point;

    @Expose
    @SerializedName("clientName")
    private String clientName;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("comment")
    private String comment;

    @Expose
    @SerializedName("clientPhone")
    private String clientPhone;

    public void setPoint(int point) {
        this.point = point;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Nothing here checks that the text follows the format named in the class comment.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }
}
