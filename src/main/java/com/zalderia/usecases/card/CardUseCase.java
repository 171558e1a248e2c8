/*
 * Reads and updates the user's card through ModelDatabase. Every check goes through getCard, which
 * never returns null. A missing card therefore reads as an empty one and fails both the name test
 * and the number test.
 */
package com.zalderia.usecases.card;

import android.content.Context;

import com.evvanor.orm.ModelDatabase;
import com.zalderia.staff.api.responses.BalanceResponse;
import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.helpers.StringUtils;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.Card;

/**
 * The user's card, kept in the cards table, and its balance.
 */
public class CardUseCase {
    private Context context;
    private ModelDatabase database;
    private StatusInfo settings;
    private PreferencesHelper preferences;

    public CardUseCase(Context context, ModelDatabase database, StatusInfo settings, PreferencesHelper preferences) {
        this.context = context;
        this.database = database;
        this.settings = settings;
        this.preferences = preferences;
    }

    /**
     * @return the stored card, or an empty one when none is stored
     */
    public Card getCard() {
        Card card = database.getFirst(Card.class);
        // The fallback card is not saved; callers get a fresh Card each time nothing is stored.
        return card != null ? card : new Card();
    }

    public int getCardCount() {
        return database.count(Card.class);
    }

    /**
     * A card is registered once its owner's name is filled in.
     */
    public boolean isCardRegistered() {
        return !StringUtils.isNullOrEmpty(getCard().getFirstName());
    }

    public boolean hasActiveCard() {
        // A card counts as active once it has a number, whether or not it is registered.
        return !StringUtils.isNullOrEmpty(getCard().getCardNum());
    }

    /**
     * @return 0 while not signed in with a card, else 1
     */
    public int getAuthStatus() {
        String password = preferences.getString2(PreferencesHelper.SettingsKeys.registrationPassword, "");
        // Signed in means a non-empty stored password and at least one card row; missing either
        // gives 0.
        return StringUtils.isNullOrEmpty(password) || getCardCount() == 0 ? 0 : 1;
    }

    public void updateBalance(Card card, BalanceResponse balance) {
        card.setBalance(balance.getBalance());
        card.setAmount(balance.getAmount());
        // The update time is the device clock in milliseconds.
        card.setUpdateTime(System.currentTimeMillis());
        // update matches the row by the card's internal id, so the card must come from the
        // database.
        database.update(card);
    }

    /**
     * Takes a new balance, e.g. from a push message, into the stored card.
     */
    public void updateBalance(float balance) {
        Card card = getCard();
        card.setBalance(balance);
        card.setUpdateTime(System.currentTimeMillis());
        database.update(card);
    }
}
