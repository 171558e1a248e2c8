/*
 * Drives the booted app with simulated push messages and checks the popups it shows, the balance
 * it stores and what it sends back to the stub server. Before each test a fresh stub is started
 * and PHONE is signed up with a card, and the stub is stopped afterwards. ratePopup looks the
 * rating dialog up by its fragment tag on the current activity and returns null once the dialog
 * has closed.
 */
package com.zalderia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.bmstest.R;
import com.zalderia.host.Device;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push notifications: the token sent to the server, balance and advert messages, the rating (job C24). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String PHONE = "79001234567";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = TestServer.startForInstalledApp();
        TestServer.signUp(server, PHONE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aBalanceMessageShowsThePopupWithTheNewBalanceAndStoresIt() throws Exception {
        device.boot();

        // A push with a balance field shows the balance popup, with the amount formatted by the
        // popup_balance string.
        device.run("push {\"balance\":\"620\",\"amount\":\"120\",\"message\":\"Начислено 120 бонусов\"}");

        String screen = device.screen();
        assertTrue(screen, screen.contains("[balance] " + context.getString(R.string.popup_balance, "620")));
        assertTrue(screen, screen.contains("[message] Начислено 120 бонусов"));
        // The card's stored balance must change as well, not only the popup.
        assertEquals(620f, App.getContainer().getCardUseCase().getCard().getBalance(), 0f);
    }

    @Test
    public void anAdvertHasItsOwnPopupAndARatingRequestAfterTheBalancePopupSendsTheRating() throws Exception {
        device.boot();

        device.run("push {\"message\":\"Скидка 10% на кофе\"}");
        assertTrue(device.screen(), device.screen().contains("[adsMessage] Скидка 10% на кофе"));
        // A message without a balance shows only the advert popup, never the balance one.
        assertFalse(device.screen(), device.screen().contains("[balance]"));
        device.run("dialog ОК");

        // pushId 7 in this balance push is the value that must come back in the feedback.
        device.run("push {\"balance\":\"620\",\"message\":\"Начислено 120 бонусов\",\"pushId\":\"7\"}");
        device.run("dialog ОК");
        // Closing the balance popup brings up the rating popup. Its rating and text are set on the
        // views directly, because no device command sets them.
        Dialog rate = ratePopup().getDialog();
        ((RatingBar) rate.findViewById(R.id.rating)).setRating(4);
        ((EditText) rate.findViewById(R.id.feedback)).setText("Быстро и вкусно");
        // Tapping recall sets the recall flag asserted below; send then posts the feedback and
        // closes the popup.
        device.run("dialog " + context.getString(R.string.rate_recall));
        device.run("dialog " + context.getString(R.string.rate_send));

        // Exactly one feedback must reach the server, carrying the push id, rating, text, recall
        // flag and the signed-up phone.
        List<JsonObject> feedbacks = server.feedbacks();
        assertEquals(1, feedbacks.size());
        JsonObject sent = feedbacks.get(0);
        assertEquals(7, sent.get("pushId").getAsInt());
        assertEquals(4, sent.get("rating").getAsInt());
        assertEquals("Быстро и вкусно", sent.get("message").getAsString());
        assertTrue(sent.get("recall").getAsBoolean());
        assertEquals(PHONE, sent.get("phone").getAsString());
        assertNull(ratePopup());
    }

    @Test
    public void theTokenIsSentOnlyWhenItDiffersFromTheOneLastSent() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        PreferencesHelper preferences = new PreferencesHelper(context);
        // The current token is stored as already sent, so boot has nothing new to send and the
        // server holds no key for the phone.
        preferences.putBoolean2(SettingsKeys.isPushRegSent, true);
        preferences.putString2(SettingsKeys.pushCode, token);

        device.boot();
        assertNull(server.pushKey(PHONE));

        // A different stored token makes the next visit to the home item send the current token
        // and store it as the one sent.
        preferences.putString2(SettingsKeys.pushCode, "an-older-token");
        device.run("drawer Главная");
        assertEquals(token, server.pushKey(PHONE));
        assertEquals(token, preferences.getString2(SettingsKeys.pushCode, ""));
    }

    private android.support.v4.app.DialogFragment ratePopup() {
        return (android.support.v4.app.DialogFragment) ((FragmentActivity) device.current()).getSupportFragmentManager().findFragmentByTag("RatePopup");
    }
}
