/*
 * Exercises FindOrCreateCardUC and CardUseCase directly, without UI, against a LocalServer that
 * answers each "METHOD path" with canned JSON and records every request. Both use cases share one
 * PreferencesHelper and one ModelDatabase, so a card the first stores is read back through
 * CardUseCase. @Before points the stored server config at the local server and stores the
 * registration phone and password. Each test then queues its answers before calling the use case.
 */
package com.zalderia.usecases.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.evvanor.orm.ModelDatabase;
import com.google.gson.Gson;
import com.zalderia.LocalServer;
import com.zalderia.staff.api.RestApi;
import com.zalderia.staff.api.SessionApi;
import com.zalderia.staff.api.responses.BalanceResponse;
import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.staff.models.Card;
import com.zalderia.usecases.card.FindOrCreateCardUC.CheckResult;
import com.zalderia.usecases.exception.ServerReturnedUnknownErrorUCException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindOrCreateCardUCTest {

    /**
     * The card JSON returned for every find, create or update; tests read cardNum and firstName
     * from the stored copy.
     */
    private static final String CARD = "{\"id\":5,\"cardNum\":\"1234567812345678\",\"phone\":\"79001234567\",\"firstName\":\"Anna\",\"lastName\":\"Petrova\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferencesHelper preferences = new PreferencesHelper(context);
    private final StatusInfo statusInfo = new StatusInfo("http://127.0.0.1:9/", 331, "com.zalderia.bmstest", "com.zalderia.privilege.testserverapp");
    /**
     * The same database name as the app's, so both use cases see the stored card.
     */
    private final ModelDatabase database = new ModelDatabase(context, "com.zalderia.bmstest.db");
    private final CardUseCase cards = new CardUseCase(context, database, statusInfo, preferences);
    private final FindOrCreateCardUC useCase = new FindOrCreateCardUC(context, database,
            new RestApi(context, statusInfo), new SessionApi(context, statusInfo), preferences);
    private LocalServer server;

    @Before
    public void signIn() throws Exception {
        server = new LocalServer();
        // The stored config's apiAddress is the local server's url, so the use cases' requests
        // reach it.
        preferences.putString2(SettingsKeys.serverConfig, "{\"params\":{\"apiAddress\":\"" + server.url() + "\"}}");
        preferences.putString2(SettingsKeys.registrationPhone, "79001234567");
        preferences.putString2(SettingsKeys.registrationPassword, "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void storesTheCardTheServerHas() throws Exception {
        server.answer("GET /rest/cards/mycard", CARD);

        assertEquals(CheckResult.CARD_FOUND_FROM_SERVER, useCase.checkCard(null));

        assertEquals("1234567812345678", cards.getCard().getCardNum());
        // The auth status is 1 after a card is found on the server.
        assertEquals(1, cards.getAuthStatus());
    }

    @Test
    public void createsACardWhenTheServerHasNoneAndSendsTheInviterOnce() throws Exception {
        // Code 2 "Card not found" makes checkCard report NO_CARD_FOUND. The POST and PUT answers
        // then serve the creation and update of the card.
        server.answer("GET /rest/cards/mycard", "{\"code\":2,\"message\":\"Card not found\"}")
                .answer("POST /rest/cards", CARD)
                .answer("PUT /rest/cards/mycard", CARD)
                .answer("PUT /rest/refer", "{}");
        // Stored as an install referrer would leave it, so creating the card must send referId 42.
        preferences.putLong2(SettingsKeys.inviter, 42);

        assertEquals(CheckResult.NO_CARD_FOUND, useCase.checkCard(null));
        useCase.load(new Card("Anna", "Petrova", "anna@example.com", "01.01.1990"));
        useCase.updateCard(cards.getCard());

        assertEquals("Anna", cards.getCard().getFirstName());
        assertEquals(1, cards.getCardCount());
        // Requests are recorded as "METHOD path body". Exactly one refer request shows that load
        // and updateCard together send the inviter once.
        assertEquals(1, server.requests.stream().filter(r -> r.equals("PUT /rest/refer {\"referId\":42}")).count());
    }

    @Test
    public void reportsTheServersErrorWhenBindingAPlasticCardFails() throws Exception {
        // Only the bind call is answered; its error code and message must come back on the
        // exception.
        server.answer("PUT /rest/cards/mycard/byCardNum", "{\"code\":4,\"message\":\"Wrong RRN\"}");

        try {
            useCase.load(new Card(), "9999000011112222", "123");
            // Reached only if load returned normally.
            fail();
        } catch (ServerReturnedUnknownErrorUCException e) {
            assertEquals(4, e.getCode());
            assertEquals("Wrong RRN", e.getServerMessage());
        }
        // A failed bind stores no card.
        assertEquals(0, cards.getCardCount());
    }

    @Test
    public void updatesTheStoredBalance() throws Exception {
        server.answer("GET /rest/cards/mycard", CARD);
        useCase.checkCard(null);

        // Balance and amount are taken from their own fields: 100 and 120.5.
        cards.updateBalance(cards.getCard(), new Gson().fromJson("{\"amount\":120.5,\"balance\":100}", BalanceResponse.class));
        assertEquals(100f, cards.getCard().getBalance(), 0f);
        assertEquals(120.5f, cards.getCard().getAmount(), 0f);

        // The float overload changes the stored card's balance.
        cards.updateBalance(80f);
        assertEquals(80f, cards.getCard().getBalance(), 0f);
    }
}
