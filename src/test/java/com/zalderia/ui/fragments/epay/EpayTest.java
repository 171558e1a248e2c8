/*
 * Pays partner places through the screens against the stub server and checks the balance on the
 * main screen, the form's checks, the message for each server outcome and the operation kept for
 * an unfinished payment. pay() opens Cafe Nevsky and fills the form through fill(), and the
 * validation test calls fill() alone to retry on the same open form. Every test but the sign-up
 * one boots through signInAndBoot(), and the unfinished-payment test stops the server and starts a
 * new one midway.
 */
package com.zalderia.ui.fragments.epay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.bmstest.R;
import com.zalderia.host.Device;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paying a partner place from the card. */
@RunWith(RobolectricTestRunner.class)
public class EpayTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.startForInstalledApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aSignedUpUserPaysAPlaceAndTheBalanceGoesDownBySum() throws Exception {
        signInAndBoot();
        device.run("drawer Оплата партнёру");
        pay("12.50", "lunch");
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.epay_transfer)));
        device.run("dialog ОК");
        device.run("drawer Главная");

        // 487.50 + 12.50 gives a starting balance of 500.00; the next payment makes it 487.50 -
        // 0.29 = 487.21, so sums are taken exactly to two decimals.
        assertTrue(device.screen(), device.screen().contains("[cardBalance] 487.50"));
        device.run("drawer Оплата партнёру");
        pay("0.29", "tea");
        device.run("dialog ОК");
        device.run("drawer Главная");
        assertTrue(device.screen(), device.screen().contains("[cardBalance] 487.21"));
    }

    @Test
    public void theSumAndCommentAreCheckedAndEachResultCodeHasItsMessage() throws Exception {
        signInAndBoot();
        device.run("drawer Оплата партнёру");
        device.run("tap Cafe Nevsky");
        // An empty sum, zero and a lone dot are all refused on the form with the same message.
        for (String sum : new String[] {"", "0", "."}) {
            fill(sum, "lunch");
            assertTrue(sum, device.screen().contains(context.getString(R.string.error_incorrect_summ)));
            device.run("back");
        }
        // A valid sum with an empty comment gets the comment message instead.
        fill("10", "");
        assertTrue(device.screen().contains(context.getString(R.string.error_incorrect_comment)));
        device.run("back");

        // 0.00 passes the form's check, but the server answers code 17, shown through the
        // error_server format with its code and message.
        fill("0.00", "lunch");
        assertTrue(device.screen(), device.screen().contains(String.format(context.getString(R.string.error_server), 17, "sum must be positive")));
        device.run("dialog ОК");
        device.run("drawer Оплата партнёру");
        // 600 is more than the balance; this refusal leaves lastEpayOperation at -1, so no
        // unfinished payment is kept.
        pay("600", "lunch");
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.not_enought_funds)));
        device.run("dialog ОК");
        assertEquals("-1", App.getContainer().getPreferences().getString2(SettingsKeys.lastEpayOperation, "-1"));
    }

    @Test
    public void anUnfinishedPaymentIsKeptAndItsStatusAskedOnTheNextOpen() throws Exception {
        signInAndBoot();
        device.run("drawer Оплата партнёру");
        // With the server stopped the payment gets no answer, so it is shown as in process and its
        // operation is stored under lastEpayOperation.
        server.stop();
        pay("10", "lunch");
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.payment_in_process)));
        String kept = App.getContainer().getPreferences().getString2(SettingsKeys.lastEpayOperation, "-1");
        assertNotEquals("-1", kept);
        device.run("dialog ОК");

        server = TestServer.startForInstalledApp();
        device.run("drawer Оплата партнёру");
        device.run("tap Cafe Nevsky");
        // Once a server is back, opening a place shows the in-process message again and the stored
        // operation stays the same.
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.payment_in_process)));
        assertEquals(kept, App.getContainer().getPreferences().getString2(SettingsKeys.lastEpayOperation, "-1"));
    }

    @Test
    public void withoutSignUpTheItemOpensTheSignUp() throws Exception {
        device.boot();
        device.run("drawer Оплата партнёру");
        assertTrue(device.screen(), device.screen().startsWith("== AuthActivity"));
    }

    private void signInAndBoot() throws Exception {
        TestServer.signUp(server, "79001234567");
        device.boot();
    }

    private void pay(String sum, String comment) throws Exception {
        device.run("tap Cafe Nevsky");
        fill(sum, comment);
    }

    private void fill(String sum, String comment) throws Exception {
        device.run("type editSum " + sum);
        device.run("type editComment " + comment);
        device.run("tap okButton");
    }
}
