package com.zalderia.staff.api.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

public class BookingResponse {

    @a_2
    @c (a = "pointId")
    private int pointId;

    /**
     * This code is a String, while the other responses here use an int code.
     */
    @a_2
    @c (a = "code")
    private String code;

    public int getPointId() {
        return pointId;
    }

    public String getCode() {
        return code;
    }
}
