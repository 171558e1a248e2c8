/*
 * Checks that a VK or Facebook sign-in pre-fills the sign-up screens. Each test starts a fresh
 * server, boots and opens the start screen. Tapping a logo opens the SDK's login page, a browser
 * submit command posts the profile fields, and the flow then continues through phone, SMS code and
 * profile. signsUp walks that shared tail and checks which screen each field lands on.
 */
package com.zalderia.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalderia.TestServer;
import com.zalderia.host.Device;
import com.zalderia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing up with VK or Facebook: the real SDKs sign in on the stand-in server's pages and read the profile from it. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignUpTest {

    private final Device device = new Device();
    private StubServer server;

    @Before
    public void openTheStartScreen() throws Exception {
        server = TestServer.startForInstalledApp();
        device.boot();
        device.run("tap startBonus");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aVkSignInFillsTheSignUpScreensAndAShortBirthDateGetsItsCentury() throws Exception {
        // The start fragment is found before the login so that its social info can still be read
        // after the page submits.
        AuthStartFragment start = null;
        for (Fragment fragment : ((FragmentActivity) device.current()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AuthStartFragment) start = (AuthStartFragment) fragment;
        }
        device.run("tap vkLogo");
        // The birth date is submitted with a two-digit year.
        device.run("browser submit first_name=Ivan last_name=Petrov email=ivan@example.com bdate=05.03.91");

        // The two-digit year 91 is expanded to 1991.
        assertEquals("05.03.1991", start.getSocialInfo().getBirthday());
        signsUp("79031234567", "Ivan", "Petrov", "ivan@example.com");
    }

    @Test
    public void aFacebookSignInFillsTheSignUpScreens() throws Exception {
        device.run("tap fbLogo");
        device.run("browser submit first_name=Olga last_name=Sokolova email=olga@example.com");

        signsUp("79037654321", "Olga", "Sokolova", "olga@example.com");
    }

    @Test
    public void aCancelledVkOrFacebookLoginLeavesTheStartScreen() throws Exception {
        // Both providers run in turn within one test; back at the end of each round returns to the
        // start screen for the next round.
        for (String logo : new String[]{"vkLogo", "fbLogo"}) {
            device.run("tap " + logo);
            // Tapping a logo leaves the auth activity for the login page.
            assertFalse(device.screen(), device.screen().startsWith("== AuthActivity"));
            device.run("back");
            String screen = device.screen();
            // Back cancels the login and brings back the start screen with the same logo.
            assertTrue(screen, screen.startsWith("== AuthActivity") && screen.contains("[" + logo + "]"));
        }
    }

    /** The create-card screen holds the name; after the phone and its SMS code the profile holds the surname and e-mail. */
    private void signsUp(String phone, String name, String surname, String email) throws Exception {
        String screen = device.screen();
        assertTrue(screen, screen.startsWith("== AuthActivity") && screen.contains("[authCreateCardNameText] " + name + " <field>"));
        // The form takes the number without its leading country digit, while the server's codes
        // are read by the full number.
        device.run("type authCreateCardPhoneNumberText " + phone.substring(1));
        device.run("tap authCreateCardAgreeCheckBox");
        device.run("tap authCreateCardGetCodeButton");
        device.run("type authCheckCodeText " + server.lastCode(phone));
        device.run("tap authCheckCodeContinueButton");
        device.run("tap authFinishOpenProfileButton");
        screen = device.screen();
        // The surname and e-mail appear on the profile screen, not on the create-card one.
        assertTrue(screen, screen.contains("[authProfileSurNameText] " + surname) && screen.contains("[authProfileEmailText] " + email));
    }
}
