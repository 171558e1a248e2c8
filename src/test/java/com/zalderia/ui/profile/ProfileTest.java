/*
 * Boots the app for a phone already signed up on the TestServer's server and drives the profile
 * screen through Device text commands. It checks the fields shown, the email and required-field
 * checks, a refused and then an accepted save, and that the card reloaded from the server has the
 * new name and keeps its balance. Every step's result is read from device.screen(), the text dump
 * of the visible views.
 */
package com.zalderia.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.host.Device;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile: the card's fields shown, edited, checked and saved on the server, the card's balance kept. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final Device device = new Device();
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSignedUpUserEditsTheProfileAndABadEmailIsRefused() throws Exception {
        server = TestServer.startForInstalledApp();
        // This signed-up card carries the fields (Anna Petrova, the email, the birth date and the
        // phone) that the first screen check expects.
        TestServer.signUp(server, "79001234567");
        device.boot();

        device.run("drawer Личный кабинет");
        String screen = device.screen();
        assertTrue(screen, screen.contains("Anna") && screen.contains("Petrova") && screen.contains("anna@example.com") && screen.contains("01.01.1990")
                && screen.contains("79001234567"));

        // Tapped by its visible text rather than by an id.
        device.run("tap Изменить");
        device.run("type profileNameText Maria");
        // "maria@" has no domain, so the save is refused with the email message.
        device.run("type profileEmailText maria@");
        device.run("tap profileButtonSendProfile");
        assertTrue(device.screen(), device.screen().contains("Неверный адрес электронной почты."));
        // back dismisses the message (an open dialog is closed first) so the next edits reach the
        // form.
        device.run("back");
        // type with no text clears the field, leaving the surname empty for the required-field
        // check.
        device.run("type profileSurNameText");
        device.run("type profileEmailText maria@example.com");
        device.run("tap profileButtonSendProfile");
        assertTrue(device.screen(), device.screen().contains("Заполните все обязательные поля."));
        device.run("back");

        device.run("type profileSurNameText Ivanova");
        // a save the server refuses (a stale password) shows its error and takes the loading away
        TestServer.assertRefusedSave(device, "profileButtonSendProfile");
        device.run("tap profileButtonSendProfile");
        device.run("idle");
        screen = device.screen();
        assertTrue(screen, screen.contains("Maria") && screen.contains("Ivanova") && screen.contains("maria@example.com"));
        // checkCard reloads the card from the server, so the name asserted next is what the server
        // saved, not only the form's state.
        App.getContainer().getFindOrCreateCardUC().checkCard(null);
        assertEquals("Maria", App.getContainer().getCardUseCase().getCard().getFirstName());
        // the saved card keeps its balance
        device.run("drawer Моя карта");
        device.run("tap barCodeInfoIcon");
        // 500 is the balance of the TestServer's signed-up card; saving the profile must not
        // change it.
        assertTrue(device.screen(), device.screen().contains("[cardInfoAvailableBalance] 500"));

        // the same fragment in its own activity, where there is no drawer to lock
        device.run("start com.zalderia.ui.profile.MyProfileActivity");
        screen = device.screen();
        assertTrue(screen, screen.contains("Maria") && screen.contains("79001234567"));
    }
}
