/*
 * Gson body that pairs a plastic card number with an rrn string, sent under the keys "cardNum" and
 * "rrn".
 */
package com.zalderia.staff.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardWithCheckRequest {

    @Expose
    @SerializedName("cardNum")
    private String plasticCardNumber;

    @Expose
    @SerializedName("rrn")
    private String rrn;

    /**
     * The no-argument constructor leaves both fields null, so Gson omits both keys.
     */
    public CardWithCheckRequest() {
    }

    public CardWithCheckRequest(String plasticCardNumber, String rrn) {
        this.plasticCardNumber = plasticCardNumber;
        this.rrn = rrn;
    }
}
