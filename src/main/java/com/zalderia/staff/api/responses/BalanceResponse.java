package com.zalderia.staff.api.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

public class BalanceResponse {
    /**
     * Amounts are float, so decimal values such as 0.1 are not held exactly.
     */
    @a_2
    @c (a = "amount")
    private float mAmount;

    @a_2
    @c (a = "balance")
    private float mBalance;

    public float getAmount() {
        return mAmount;
    }

    public float getBalance() {
        return mBalance;
    }
}
