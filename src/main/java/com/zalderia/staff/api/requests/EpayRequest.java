/*
 * Body of an e-pay transfer, filled by setters and serialized by Gson. Of its fields, only id can
 * be read back.
 */
package com.zalderia.staff.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * E-pay transfer to a partner: operation id, sum in cents and comment.
 */
public class EpayRequest {

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Whole cents as an int, e.g. 12.50 is sent as 1250.
     */
    @Expose
    @SerializedName("sum")
    private int sum;

    @Expose
    @SerializedName("comment")
    private String comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
