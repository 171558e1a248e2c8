package com.zalderia.staff.api.requests;

import com.zalderia.staff.models.Card;
import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * Класс для передачи данных о клиенте по бонусе.
 */
public class CardRequest {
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
    @c (a = "phone")
    private String mPhone;

    @a_2
    @c (a = "birthDate")
    private String mBirthDate;

    /**
     * Copies all five fields once, at construction. Later changes to the card are not picked up;
     * use the setters to override single values.
     */
    public CardRequest(Card card) {
        mFirstName = card.getFirstName();
        mLastName  = card.getLastName();
        mEmail     = card.getEmail();
        mPhone     = card.getPhone();
        mBirthDate = card.getBirthDate();
    }

    /**
     * Each setter replaces one copied value and leaves the others as taken from the card.
     */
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
