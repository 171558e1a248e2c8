/*
 * Gson body for the settings of a bound bank card: an on/off flag sent as "isActivated" and an int
 * limit sent as "limitPay".
 */
package com.zalderia.staff.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExtraPaymentConfigRequest {

    @Expose
    @SerializedName("isActivated")
    private boolean isActive;

    /**
     * A primitive is always serialized, so an unset limit is sent as 0.
     */
    @Expose
    @SerializedName("limitPay")
    private int limit;

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
