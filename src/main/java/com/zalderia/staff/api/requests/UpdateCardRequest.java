package com.zalderia.staff.api.requests;

import com.zalderia.staff.models.Card;
import com.google.gson.a.a_2;
import com.google.gson.a.c;

public class UpdateCardRequest {

    @a_2
    @c (a = "firstName")
    private String mFirstName;

    @a_2
    @c (a = "lastName")
    private String mLastName;

    @a_2
    @c (a = "email")
    private String mEmail;

    @a_2
    @c (a = "birthDate")
    private String mBirthDate;

    /**
     * Unlike CardRequest, no phone is copied; this request carries only name, email and birth
     * date.
     */
    public UpdateCardRequest(Card card) {
        mFirstName = card.getFirstName();
        mLastName = card.getLastName();
        mEmail = card.getEmail();
        mBirthDate = card.getBirthDate();
    }

    /**
     * Only email can be replaced after construction; the other fields keep the card's values.
     */
    public void setEmail(String email) {
        mEmail = email;
    }
}
