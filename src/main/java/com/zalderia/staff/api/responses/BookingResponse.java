/*
 * Reply to a booking, with the point id as an int and a code string. APIClient.API.order delivers
 * it through a callback.
 */
package com.zalderia.staff.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookingResponse {

    @Expose
    @SerializedName("pointId")
    private int pointId;

    @Expose
    @SerializedName("code")
    private String code;

    public int getPointId() {
        return pointId;
    }

    public String getCode() {
        return code;
    }
}
