package com.zalderia.staff.api.responses;

import com.zalderia.staff.models.BankCard;
import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.List;

public class BindingCardResponse {

    /**
     * Stays null when nothing fills it, so check before iterating.
     */
    @a_2
    @c (a = "bindingCards")
    private List<BankCard> cards = null;

    /**
     * The code, state and message fields match those in TemplateResponse.
     */
    @a_2
    @c (a = "code")
    private int code;

    @a_2
    @c (a = "state")
    private String state;

    @a_2
    @c (a = "message")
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
