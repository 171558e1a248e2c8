/*
 * Receives the bound card or the binding form URL produced by loadCards.
 */
package com.zalderia.usecases.bankcard;

import com.zalderia.staff.models.BankCard;

public abstract class CardBindingCallback {
    public abstract void onCardBound(BankCard bankCard);
    public void onFormUrl(String url) {}
}
