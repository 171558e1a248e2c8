/*
 * Exercises sign-up and sign-in by phone and SMS code against a StubServer that records each code
 * it sends; lastCode reads the code back by phone number. The server starts before the device
 * boots. The UI tests begin from the start screen's bonus button and walk the create-card, code
 * and profile screens. The other tests call the container's use cases and the phone helper
 * directly, after TestServer has prepared a signed-up or signed-in account.
 */
package com.zalderia.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.evvanor.orm.ModelDatabase;
import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.PhoneNumberHelper;
import com.zalderia.host.Device;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;
import com.zalderia.usecases.card.FindOrCreateCardUC.CheckResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Signing up or in by phone and SMS code, the registration profile and a plastic card. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The full number with its country digit, which is how the server's codes are read back; the
     * forms are typed only the ten digits after it.
     */
    private static final String PHONE = "79001234567";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startForInstalledApp();
        device.boot();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNewUserSignsUpWithTheSmsCodeFillsTheProfileAndLandsOnTheHomeScreen() throws Exception {
        device.run("tap startBonus");
        device.run("tap authStartCreateCardButton");
        fillCreateCard("Anna", "9001234567", true);
        // The code is read from the server after it was requested, so the test never needs to know
        // it in advance.
        device.run("type authCheckCodeText " + server.lastCode(PHONE));
        device.run("tap authCheckCodeContinueButton");
        assertTrue(device.screen(), device.screen().contains("[authFinishOpenProfileButton]"));
        device.run("tap authFinishOpenProfileButton");
        device.run("type authProfileSurNameText Petrova");
        device.run("type authProfileEmailText anna@example.com");
        // Opens the birthday picker and accepts the date it already shows.
        device.run("tap authProfileBirthdayText");
        device.run("dialog OK");
        // a save the server refuses (a stale password) shows its error and takes the loading away
        TestServer.assertRefusedSave(device, "authProfileButtonSendProfile");
        // Saving again after the refused attempt must succeed and land on the home screen.
        device.run("tap authProfileButtonSendProfile");

        assertTrue(device.screen(), device.screen().startsWith("== MainActivity"));
        assertTrue(device.screen(), device.screen().contains("[cardBalance] 500"));
        // The surname typed in the profile ends up on the stored card.
        assertEquals("Petrova", App.getContainer().getCardUseCase().getCard().getLastName());
    }

    @Test
    public void theCreateCardFormRefusesAnEmptyNameNoAgreementAndAShortPhone() throws Exception {
        device.run("tap startBonus");
        device.run("tap authStartCreateCardButton");

        // Each attempt breaks exactly one rule, so the error shown names that check; back closes
        // the error before the next attempt.
        fillCreateCard("", "9001234567", true);
        assertTrue(device.screen().contains(context.getString(R.string.error_reg_fill)));
        device.run("back");
        fillCreateCard("Anna", "9001234567", false);
        assertTrue(device.screen().contains(context.getString(R.string.error_reg_need_to_agree)));
        device.run("back");
        // Five digits are too few for a phone number.
        fillCreateCard("Anna", "90012", true);
        assertTrue(device.screen().contains(context.getString(R.string.error_reg_incorrect_phone)));
    }

    @Test
    public void aWrongCodeIsRefusedAndAnExistingCardIsFoundInsteadOfMade() throws Exception {
        // The account exists on the server, but the stored phone is blanked and local cards are
        // deleted, so the app must find the existing card instead of creating one.
        TestServer.signUp(server, PHONE);
        App.getContainer().getPreferences().putString2("registrationPhone", "");
        new ModelDatabase(context, "com.zalderia.bmstest.db").deleteAll(Card.class);

        device.run("tap startBonus");
        device.run("tap authStartCardExistButton");
        device.run("type authSendPhoneNumberText 9001234567");
        device.run("tap authSendPhoneNumberCheckBox");
        device.run("tap authSendPhoneNumberButton");
        // Picks whichever of the two codes differs from the real one, so the code typed is always
        // wrong.
        device.run("type authCheckCodeText " + (server.lastCode(PHONE).equals("0000") ? "1111" : "0000"));
        device.run("tap authCheckCodeContinueButton");
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.error_incorrect_code)));
        // Back closes the error and returns to the code screen for a second try.
        device.run("back");

        device.run("type authCheckCodeText " + server.lastCode(PHONE));
        device.run("tap authCheckCodeContinueButton");
        assertTrue(device.screen(), device.screen().startsWith("== MainActivity"));
        // Exactly one card is stored, which is the existing one found, with no duplicate made.
        assertEquals(1, App.getContainer().getCardUseCase().getCardCount());
    }

    @Test
    public void aPlasticCardIsBoundByItsNumberAndRrn() throws Exception {
        TestServer.signIn(server, PHONE);

        // With no card given, the check reports that no card was found.
        assertEquals(CheckResult.NO_CARD_FOUND, App.getContainer().getFindOrCreateCardUC().checkCard(null));
        // Binds a plastic card into an empty Card by its number and RRN; that number must then be
        // the current card's.
        App.getContainer().getFindOrCreateCardUC().load(new Card(), "7770000000000017", "123456");

        assertEquals("7770000000000017", App.getContainer().getCardUseCase().getCard().getCardNum());
    }

    @Test
    public void withoutASimANumberWithoutItsCountryCodeIsReadInTheNetworksRegion() {
        // An empty SIM country makes the helper fall back to the network's country.
        ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
        telephony.setSimCountryIso("");
        telephony.setNetworkCountryIso("ru");
        // Read in that region, the leading 8 is dropped from the eleven digits, leaving the
        // ten-digit number.
        assertEquals("9001234567", PhoneNumberHelper.parsePhoneNumber("89001234567").getPhoneNumber());
    }

    /**
     * Types the name and phone, sets the agreement box to the wanted state and requests a code;
     * the box is tapped only when its state differs, because a tap toggles it.
     */
    private void fillCreateCard(String name, String phone, boolean agree) throws Exception {
        device.run("type authCreateCardNameText " + name);
        device.run("type authCreateCardPhoneNumberText " + phone);
        if (agree != ((android.widget.CheckBox) device.current().findViewById(R.id.authCreateCardAgreeCheckBox)).isChecked()) {
            device.run("tap authCreateCardAgreeCheckBox");
        }
        device.run("tap authCreateCardGetCodeButton");
    }
}
