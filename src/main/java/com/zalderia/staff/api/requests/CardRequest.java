/*
 * Gson body with a client's personal data. The constructor copies five values from a Card, and the
 * setters can replace single values before the object is serialized. Only fields marked @Expose
 * reach the JSON, under their @SerializedName keys, because APIClient's converter excludes all
 * other fields.
 */
package com.zalderia.staff.api.requests;

import com.zalderia.staff.models.Card;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Класс для передачи данных о клиенте по бонусе.
 */
public class CardRequest {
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
    @SerializedName("phone")
    private String mPhone;

    @Expose
    @SerializedName("birthDate")
    private String mBirthDate;

    /**
     * Values are copied once, at construction, so reassigning the Card's fields later does not
     * change this request. Strings that stay null are left out of the JSON by Gson's default
     * settings.
     */
    public CardRequest(Card card) {
        mFirstName = card.getFirstName();
        mLastName  = card.getLastName();
        mEmail     = card.getEmail();
        mPhone     = card.getPhone();
        mBirthDate = card.getBirthDate();
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setBirthDate(String birthDate) {
        mBirthDate = birthDate;
    }
}
