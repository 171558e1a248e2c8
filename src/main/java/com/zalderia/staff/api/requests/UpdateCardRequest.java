/*
 * Body for editing the current card's owner. Unlike CardRequest it has no phone field, so the
 * phone cannot be changed through it. The constructor copies four values from a Card, and only the
 * email can be replaced afterwards.
 */
package com.zalderia.staff.api.requests;

import com.zalderia.staff.models.Card;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateCardRequest {

    @Expose
    @SerializedName("firstName")
    private String mFirstName;

    @Expose
    @SerializedName("lastName")
    private String mLastName;

    @Expose
    @SerializedName("email")
    private String mEmail;

    @Expose
    @SerializedName("birthDate")
    private String mBirthDate;

    public UpdateCardRequest(Card card) {
        mFirstName = card.getFirstName();
        mLastName = card.getLastName();
        mEmail = card.getEmail();
        mBirthDate = card.getBirthDate();
    }

    public void setEmail(String email) {
        mEmail = email;
    }
}
