/*
 * Drives the extra-payment screens and the bank card manager under Robolectric, either through the
 * app's stub server with a full sign-up and the bank form, or through a local server whose answer
 * each test sets per request. Manager calls report through bound() and failed(), which append one
 * string per outcome to results. await() then pumps the main looper until an entry arrives, so
 * each check removes or clears what it read before the next call. Each test starts only the server
 * it needs, and stopServers() stops whichever was started.
 */
package com.zalderia.ui.extrapayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.zalderia.App;
import com.zalderia.LocalServer;
import com.zalderia.TestServer;
import com.zalderia.host.Device;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.staff.models.BankCard;
import com.zalderia.stub.server.StubServer;
import com.zalderia.usecases.bankcard.BankCardManager;
import com.zalderia.usecases.bankcard.CardBindingCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Extra payment with a bank card: bound through the bank's form, its limit set, deleted. */
@RunWith(RobolectricTestRunner.class)
public class ExtraPaymentTest {

    /**
     * One binding as the card endpoint returns it: id 7 is the path the PUT and DELETE requests
     * use below, and limitPay -1 is what the "bound -1" checks read back.
     */
    private static final String CARD = "{\"bindingId\":7,\"cardMask\":\"427600**1234\",\"bindingState\":\"ACTIVE\",\"limitPay\":-1}";

    private final Device device = new Device();
    /**
     * Taken from the app's container; the checks made after steps on the screens rely on this
     * being the manager those screens use.
     */
    private final BankCardManager bankCards = App.getContainer().getBankCardManager();
    /**
     * Outcome strings in arrival order; await() stops on the first entry, so the list must be
     * empty before each awaited call.
     */
    private final List<String> results = new ArrayList<>();
    private StubServer server;
    private LocalServer local;

    @After
    public void stopServers() {
        // Either field may be null here, since a test sets only the server it uses.
        if (server != null) server.stop();
        if (local != null) local.stop();
    }

    @Test
    public void aSignedUpUserBindsACardAtTheBankSetsItsLimitAndDeletesIt() throws Exception {
        bindACardAtTheBank();
        // Binding on the bank form returns to the main screen, which shows the card masked down to
        // the last four digits typed, 2222.
        assertTrue(device.screen(), device.screen().startsWith("== MainActivity"));
        assertTrue(device.screen(), device.screen().contains("[cardNumber] **** **** **** 2222"));

        device.run("tap limit");
        device.run("tap checkLimit");
        device.run("type sumEdit 2500");
        device.run("tap confirm");
        assertTrue(device.screen(), device.screen().contains("[limit] 2500"));
        // The manager holds the new limit at once, and the reload below reports "bound 2500", so
        // the limit also reached the server.
        assertEquals(2500, bankCards.getBankCard().getLimit());
        bankCards.loadCards(bound(), this::failed);
        await();
        assertEquals("bound 2500", results.get(0));

        device.run("tap deleteCard");
        // The delete is confirmed in a dialog first; after that the manager holds no card and the
        // screen offers binding again.
        device.run("dialog Да");
        assertNull(bankCards.getBankCard());
        assertTrue(device.screen(), device.screen().contains("[assignCard]"));

        shadowOf(device.current()).clickMenuItem(android.R.id.home); // the toolbar's menu icon opens the drawer
        device.run("idle");
        // After the idle pass the drawer layout with id root must be open on the start side.
        assertTrue(((android.support.v4.widget.DrawerLayout) device.current().findViewById(com.zalderia.bmstest.R.id.root)).isDrawerOpen(android.view.Gravity.START));
    }

    @Test
    public void aFailedCardFetchShowsTheErrorAndEndsTheLoading() throws Exception {
        server = TestServer.startForInstalledApp();
        TestServer.signUp(server, "79001234567");
        device.boot();
        // Stopped after boot, so the card request that opening the screen starts has no server to
        // answer it.
        server.stop();

        device.run("drawer Доплата картой");
        // The failure code -1 is shown, and loading() returning null means the loading popup was
        // dismissed on failure too.
        assertTrue(device.screen(), device.screen().contains("-1"));
        assertNull(loading());
    }

    @Test
    public void aFailedDeleteShowsTheErrorAndEndsTheLoading() throws Exception {
        bindACardAtTheBank();
        // Stopped only after binding, so the delete is the request that fails.
        server.stop();

        device.run("tap deleteCard");
        device.run("dialog Да");
        assertTrue(device.screen(), device.screen().contains("-1"));
        assertNull(loading());
        // The failed delete leaves the bound card in the manager.
        assertEquals("555500**2222", bankCards.getBankCard().getCardNum());
    }

    @Test
    public void withoutSignUpTheAssignButtonOpensTheSignUp() throws Exception {
        server = TestServer.startForInstalledApp();
        device.boot();
        device.run("start com.zalderia.ui.extrapayment.ExtraPaymentActivity");
        device.run("tap assignCard");
        device.run("dialog ОК");
        assertTrue(device.screen(), device.screen().startsWith("== AuthActivity"));
    }

    @Test
    public void codesZeroAndSixStoreTheCardOneAsksForTheBankFormAndOthersAreReported() throws Exception {
        useLocalServer();
        // Codes 0 and 6 with a card both bind it with its limit -1; results.remove(0) reads the
        // entry and empties the list for the next await().
        for (int code : new int[]{0, 6}) {
            local.answer("GET /rest/extraPayment/card", "{\"code\":" + code + ",\"bindingCards\":[" + CARD + "]}");
            bankCards.loadCards(bound(), this::failed);
            await();
            assertEquals("bound -1", results.remove(0));
            assertEquals("427600**1234", bankCards.getBankCard().getCardNum());
        }
        // Code 1 with no card makes the manager go on to the bind request and report its form URL
        // instead of a card.
        local.answer("GET /rest/extraPayment/card", "{\"code\":1,\"bindingCards\":[]}")
                .answer("GET /rest/extraPayment/bind", "{\"code\":0,\"formUrl\":\"http://bank/form\"}");
        bankCards.loadCards(bound(), this::failed);
        await();
        assertEquals("form http://bank/form", results.remove(0));
        // Code 0 with an empty list takes the same path, so an empty list alone leads to the bank
        // form.
        local.answer("GET /rest/extraPayment/card", "{\"code\":0,\"bindingCards\":[]}");
        bankCards.loadCards(bound(), this::failed);
        await();
        assertEquals("form http://bank/form", results.remove(0));
        // a state the app does not know is kept as none, and the stored card still loads
        local.answer("GET /rest/extraPayment/card", "{\"code\":0,\"bindingCards\":[" + CARD.replace("ACTIVE", "BLOCKED") + "]}");
        bankCards.loadCards(bound(), this::failed);
        await();
        assertEquals("bound -1", results.remove(0));
        assertNull(bankCards.getBankCard().getBindingState());

        // Any other code, here 3, reaches failed() with the server's message even though the
        // answer holds a card.
        local.answer("GET /rest/extraPayment/card", "{\"code\":3,\"bindingCards\":[" + CARD + "],\"message\":\"bank is down\"}");
        bankCards.loadCards(bound(), this::failed);
        await();
        assertEquals("error 3 bank is down", results.remove(0));
    }

    @Test
    public void theStoredCardChangesOnlyWhenTheServerAcceptsTheLimitOrTheDelete() throws Exception {
        useLocalServer();
        local.answer("GET /rest/extraPayment/card", "{\"code\":0,\"bindingCards\":[" + CARD + "]}");
        bankCards.loadCards(bound(), this::failed);
        await();
        // Drops the load's "bound" entry so the next await() waits for the PUT answer.
        results.clear();
        BankCard card = bankCards.getBankCard();
        card.setLimit(2500);
        // This object is edited locally, yet after the refused save below the manager still
        // reports -1, which holds only if the manager's stored card is not this object.
        card.setBindingState(BankCard.BankCardState.INACTIVE);

        // Code 7 goes to failed() and leaves the stored card unchanged.
        local.answer("PUT /rest/extraPayment/card/7", "{\"code\":7,\"message\":\"binding not found\"}");
        bankCards.changeCardConfig(card, () -> results.add("saved"), this::failed);
        await();
        assertEquals("error 7 binding not found", results.remove(0));
        assertEquals(-1, bankCards.getBankCard().getLimit());
        local.answer("PUT /rest/extraPayment/card/7", "{\"code\":0}");
        bankCards.changeCardConfig(card, () -> results.add("saved"), this::failed);
        await();
        assertEquals("saved", results.remove(0));
        // INACTIVE is sent as isActivated false and the limit as limitPay; only after code 0 does
        // the manager's card take both values.
        assertTrue(local.requests.contains("PUT /rest/extraPayment/card/7 {\"isActivated\":false,\"limitPay\":2500}"));
        assertEquals(2500, bankCards.getBankCard().getLimit());
        assertEquals(BankCard.BankCardState.INACTIVE, bankCards.getBankCard().getBindingState());

        // A refused delete keeps the card with its saved limit 2500; the later code 0 removes it.
        local.answer("DELETE /rest/extraPayment/card/7", "{\"code\":7,\"message\":\"binding not found\"}");
        bankCards.deleteCard(() -> results.add("deleted"), this::failed);
        await();
        assertEquals("error 7 binding not found", results.remove(0));
        assertEquals(2500, bankCards.getBankCard().getLimit());
        local.answer("DELETE /rest/extraPayment/card/7", "{\"code\":0}");
        bankCards.deleteCard(() -> results.add("deleted"), this::failed);
        await();
        assertEquals("deleted", results.remove(0));
        assertNull(bankCards.getBankCard());
    }

    /**
     * Points the app at the local server through the server config's apiAddress and stores a
     * registration phone and password, giving the manager a server and registration details
     * without the stub server's sign-up.
     */
    private void useLocalServer() throws Exception {
        local = new LocalServer();
        PreferencesHelper preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());
        preferences.putString2(SettingsKeys.serverConfig, "{\"params\":{\"apiAddress\":\"" + local.url() + "\"}}");
        preferences.putString2(SettingsKeys.registrationPhone, "79001234567");
        preferences.putString2(SettingsKeys.registrationPassword, "secret");
    }

    /** Signs up, opens extra payment and binds a card on the bank's form. */
    private void bindACardAtTheBank() throws Exception {
        server = TestServer.startForInstalledApp();
        TestServer.signUp(server, "79001234567");
        device.boot();
        device.run("drawer Доплата картой");
        device.run("tap assignCard");
        // The bank form is submitted with a card number; the app then stores it masked as
        // 555500**2222.
        device.run("browser submit pan=5555000011112222");
    }

    private Object loading() {
        // Looks the popup up by its fragment tag; null means it is not showing.
        return ((FragmentActivity) device.current()).getSupportFragmentManager().findFragmentByTag("LoadingPopup");
    }

    private CardBindingCallback bound() {
        // Each outcome becomes one string: the bound card's limit, or the bank form's URL when a
        // card must be bound first.
        return new CardBindingCallback() {
            @Override public void onCardBound(BankCard bankCard) {
                results.add("bound " + bankCard.getLimit());
            }

            @Override public void onFormUrl(String url) {
                results.add("form " + url);
            }
        };
    }

    /**
     * Records a failure as "error <code> <message>", the form the assertions compare against.
     */
    private void failed(int code, String message) {
        results.add("error " + code + " " + message);
    }

    /** Lets the request run and its callback reach the main thread. */
    private void await() throws InterruptedException {
        // Polls for up to 10000 ms, sleeping 20 ms and then running everything queued on the main
        // looper, and ends as soon as results has an entry; on timeout results stays empty and the
        // caller's get(0) or remove(0) throws.
        for (long end = System.currentTimeMillis() + 10000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
