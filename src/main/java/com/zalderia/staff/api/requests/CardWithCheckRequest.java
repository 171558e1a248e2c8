package com.zalderia.staff.api.requests;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

public class CardWithCheckRequest {

    @a_2
    @c (a = "cardNum")
    private String plasticCardNumber;

    @a_2
    @c (a = "rrn")
    private String rrn;

    /**
     * The empty constructor leaves both the card number and rrn null.
     */
    public CardWithCheckRequest() {
    }

    public CardWithCheckRequest(String plasticCardNumber, String rrn) {
        this.plasticCardNumber = plasticCardNumber;
        this.rrn = rrn;
    }
}
