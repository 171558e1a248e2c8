/*
 * Gets the user's card from the server and mirrors it in the local database. Every request runs
 * through RequestExecutor, and its result goes to store(). store() replaces all stored cards with
 * the returned one, then tries to send a pending inviter. The inviter is kept in preferences and
 * cleared only after sending succeeds, so a network failure leaves it for the next stored card.
 */
package com.zalderia.usecases.card;

import android.content.Context;
import android.util.Log;

import com.evvanor.orm.ModelDatabase;
import com.zalderia.staff.api.RestApi;
import com.zalderia.staff.api.SessionApi;
import com.zalderia.staff.api.exception.NetworkException;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.Card;
import com.zalderia.staff.models.SocialInfo;
import com.zalderia.usecases.api.RequestExecutor;
import com.zalderia.usecases.exception.ServerReturnedUnknownErrorUCException;
import com.zalderia.usecases.exception.UCException;

/**
 * Finds the signed-in user's card on the server, or creates, binds and registers it, and keeps it
 * in the cards table. A stored inviter is sent to the server once a card is found or made.
 */
public class FindOrCreateCardUC {

    /**
     * The outcome of checkCard; errors other than the no-card answer are thrown.
     */
    public enum CheckResult {
        NO_CARD_FOUND,
        CARD_FOUND_FROM_SERVER
    }

    private Context context;
    private ModelDatabase database;
    private RestApi restApi;
    private SessionApi sessionApi;
    private PreferencesHelper preferences;

    public FindOrCreateCardUC(Context context, ModelDatabase database, RestApi restApi, SessionApi sessionApi, PreferencesHelper preferences) {
        this.context = context;
        this.database = database;
        this.restApi = restApi;
        this.sessionApi = sessionApi;
        this.preferences = preferences;
    }

    /**
     * With socialInfo the server finds or makes the card of that social account; without it the
     * signed-in phone's card is looked up, and an error answer means it has none.
     */
    public CheckResult checkCard(final SocialInfo socialInfo) throws UCException {
        try {
            // Only ServerReturnedUnknownErrorUCException means no card. Any other UCException
            // reaches the caller, and store is not called then.
            store(RequestExecutor.execute(() -> socialInfo != null
                    ? restApi.findOrCreateCardWithSocial(socialInfo.getSocialNetwork(), socialInfo.getUserId(), socialInfo.getToken())
                    : restApi.getCard()));
            return CheckResult.CARD_FOUND_FROM_SERVER;
        } catch (ServerReturnedUnknownErrorUCException e) {
            return CheckResult.NO_CARD_FOUND;
        }
    }

    /**
     * Creates a card with the owner's details.
     */
    public void load(final Card card) throws UCException {
        store(RequestExecutor.execute(() -> restApi.postCard(card)));
    }

    /**
     * Binds the plastic card with that number and RRN (from a receipt) to the user, then loads it.
     */
    public void load(Card card, final String plasticCardNumber, final String rrn) throws UCException {
        // Both calls run inside one execute, so if bindPlasticCard throws, getCard is not called.
        store(RequestExecutor.execute(() -> {
            restApi.bindPlasticCard(plasticCardNumber, rrn);
            return restApi.getCard();
        }));
    }

    public void updateCard(final Card card) throws UCException {
        store(RequestExecutor.execute(() -> restApi.updateCard(card)));
    }

    private void store(Card card) {
        // Deleting first leaves a single card row, so getFirst elsewhere reads this one.
        database.deleteAll(Card.class);
        database.save(card);
        sendInviter();
    }

    private void sendInviter() {
        long inviter = preferences.getLong2(PreferencesHelper.SettingsKeys.inviter, 0);
        // 0 means no inviter is pending.
        if (inviter == 0) {
            return;
        }
        try {
            sessionApi.sendReferrer(inviter);
            // Cleared only after a successful send; on NetworkException the inviter stays for a
            // later try.
            preferences.putLong2(PreferencesHelper.SettingsKeys.inviter, 0);
        } catch (NetworkException e) {
            Log.e("App", "Referrer sending error", e);
        }
    }
}
