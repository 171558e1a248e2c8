package com.zalderia.staff.api.requests;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

public class ReferrerRequest {
    @a_2
    @c (a = "referId")
    private long referId;

    /**
     * Primitive long, so the id can never be null.
     */
    public ReferrerRequest(long referId) {
        this.referId = referId;
    }
}
