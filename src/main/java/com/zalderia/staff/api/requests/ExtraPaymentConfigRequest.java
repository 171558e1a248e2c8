package com.zalderia.staff.api.requests;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * Unset fields keep Java defaults: not activated, and a limit of 0.
 */
public class ExtraPaymentConfigRequest {

    @a_2
    @c(a = "isActivated")
    private boolean isActive;

    @a_2
    @c(a = "limitPay")
    private int limit;

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
