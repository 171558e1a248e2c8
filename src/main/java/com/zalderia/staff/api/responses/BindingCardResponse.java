/*
 * Reply that lists the user's bound bank cards, together with the server's status code, state and
 * message.
 */
package com.zalderia.staff.api.responses;

import com.zalderia.staff.models.BankCard;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BindingCardResponse {

    /**
     * Stays null when the JSON has no "bindingCards" key, so an absent list shows up as null and
     * not as an empty list.
     */
    @Expose
    @SerializedName("bindingCards")
    private List<BankCard> cards = null;

    @Expose
    @SerializedName("code")
    private int code;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("message")
    private String message;

    public List<BankCard> getCards() {
        return cards;
    }

    public int getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
