/*
 * Carries one referrer id as a long under "referId". APIClient.API.sendReferrer sends it with PUT.
 */
package com.zalderia.staff.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReferrerRequest {
    @Expose
    @SerializedName("referId")
    private long referId;

    public ReferrerRequest(long referId) {
        this.referId = referId;
    }
}
