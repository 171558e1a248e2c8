/*
 * Gson target for the card balance reply, which reads "amount" and "balance" as floats. A key that
 * is missing from the JSON leaves its field at 0.
 */
package com.zalderia.staff.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BalanceResponse {
    @Expose
    @SerializedName("amount")
    private float mAmount;

    @Expose
    @SerializedName("balance")
    private float mBalance;

    public float getAmount() {
        return mAmount;
    }

    public float getBalance() {
        return mBalance;
    }
}
