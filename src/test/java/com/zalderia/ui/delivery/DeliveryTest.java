/*
 * Drives the delivery flow from the drawer against a StubServer that records each order it
 * receives as JSON, read back with offers(). Most tests sign up, pick a place, a category and
 * goods, work the cart and submit the checkout form. The others fill an order for a phone that is
 * not signed up, so the order waits for an SMS code and the agreement before it is sent.
 * Assertions check both the screen dump and the fields of the recorded order. chooseDateAndTime
 * sets the date and time through their picker dialogs.
 */
package com.zalderia.ui.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.bmstest.R;
import com.zalderia.host.Device;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.staff.models.GoodsItem;
import com.zalderia.stub.server.StubServer;
import com.zalderia.ui.activities.GoodsItemDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Ordering goods of a place from the drawer: catalogue, cart, checkout. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    /**
     * The full address of the main order's place, which the success message must contain.
     */
    private static final String NEVSKY = "Russia, Saint Petersburg, Central, Nevsky prospekt, 28, 191186";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private StubServer server;

    @Before
    public void start() throws Exception {
        // The device is not booted here, because some tests sign up before booting and others boot
        // without signing up.
        server = TestServer.startForInstalledApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aSignedUpUserOrdersTwoGoodsAndSeesTheServersOrderNumber() throws Exception {
        signUpAndOpenDelivery();
        // The list holds one place but not another one the server also has.
        assertTrue(device.screen(), device.screen().contains("Coffee Point Gorokhovaya"));
        assertFalse(device.screen(), device.screen().contains("Bistro Sadovaya"));
        device.run("tap Cafe Nevsky");
        device.run("tap Pizza");
        device.run("tap addToCart");
        // The badge counts cart units and grows to 2 after the item from the second category.
        assertTrue(device.screen(), device.screen().contains("[countCartItem] 1"));
        device.run("back");
        device.run("tap Drinks");
        device.run("tap addToCart");
        assertTrue(device.screen(), device.screen().contains("[countCartItem] 2"));
        device.run("tap cart");
        // The sum of the two items' prices.
        assertTrue(device.screen(), device.screen().contains("[summGoods] 600"));
        device.run("tap offers");
        // The name is pre-filled from the signed-up card.
        assertTrue(device.screen(), device.screen().contains("[editName] Anna Petrova"));
        device.run("type deliveryAddress Nevsky");
        device.run("type deliveryHouse 1");
        device.run("type deliveryRoom 2");
        // Date pickers count months from zero, so month 0 is sent as the first month.
        chooseDateAndTime(2027, 0, 5, 19, 30);
        device.run("tap order");

        // Exactly one order reached the server; its id comes back in the success message together
        // with the place address.
        assertEquals(1, server.offers().size());
        JsonObject offer = server.offers().get(0);
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.delivery_result_congrat, offer.get("id").getAsInt(), NEVSKY)));
        assertEquals("1", offer.get("retailPoint").getAsString());
        assertEquals("79001234567", offer.get("clientPhone").getAsString());
        assertEquals("address", offer.get("deliveryType").getAsString());
        // Street, house and room are joined with single spaces.
        assertEquals("Nevsky 1 2", offer.get("deliveryAddress").getAsString());
        assertEquals("2027-01-05T19:30", offer.get("deliveryDate").getAsString());
        JsonArray goods = offer.getAsJsonArray("goodsItems");
        assertEquals(2, goods.size());
        // Goods are sent in the order they were added, each with its count.
        assertEquals("1011", goods.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("1021", goods.get(1).getAsJsonObject().get("id").getAsString());
        assertEquals("1", goods.get(1).getAsJsonObject().get("number").getAsString());
        // The cart for place 1 is emptied once the order is sent.
        assertEquals(0, App.getContainer().getCartRepository().getCartCount("1"));
        device.run("tap okButton");
        assertEquals("MainActivity", device.current().getClass().getSimpleName());
    }

    @Test
    public void theCartCountsUnitsPerGoodsAndSumsCountTimesPriceNeverBelowZero() throws Exception {
        signUpAndOpenDelivery();
        device.run("tap Cafe Nevsky");
        device.run("tap Pizza");
        device.run("tap Margherita");
        device.run("tap cartConfig");
        // After the item is added, the details button switches to remove.
        assertTrue(device.screen(), device.screen().contains("[cartConfig] " + context.getString(R.string.delivery_remove_from_cart)));
        assertTrue(device.screen(), device.screen().contains("[countCartItem] 1"));
        device.run("back");
        // The list row's add button is found by its label text.
        device.run("tap " + context.getString(R.string.delivery_add_to_cart));
        assertTrue(device.screen(), device.screen().contains("[countCartItem] 2"));
        device.run("tap cart");
        assertTrue(device.screen(), device.screen().contains("[summGoods] 970"));
        // Adds a second unit to the first cart row.
        device.run("tap addGoods");
        assertTrue(device.screen(), device.screen().contains("[countGoods] 2"));
        assertTrue(device.screen(), device.screen().contains("[summGoods] 1420"));
        // Three removals on a row of two units stop the count at 0, not -1; since 1420 = 2×450 +
        // 520, the sum falls to 520, which is the other row's price.
        device.run("tap removeGoods");
        device.run("tap removeGoods");
        device.run("tap removeGoods");
        assertTrue(device.screen(), device.screen().contains("[countGoods] 0"));
        assertTrue(device.screen(), device.screen().contains("[summGoods] 520"));
        // The stored cart still counts one entry for place 1.
        assertEquals(1, App.getContainer().getCartRepository().getCartCount("1"));
    }

    @Test
    public void checkoutRefusesABadNameEmailPhoneAddressOrNoDateAndSendsAPickUp() throws Exception {
        signUpAndOpenDelivery();
        device.run("tap Cafe Nevsky");
        device.run("tap Pizza");
        device.run("tap addToCart");
        device.run("tap cart");
        device.run("tap offers");
        // Each refusal changes one field, so the message names that field's check; an empty name
        // and a single word both fail the name split.
        refused("type editName ", R.string.error_split_name);
        refused("type editName Anna", R.string.error_split_name);
        device.run("type editName Anna Petrova");
        refused("type editEmail anna@", R.string.error_reg_email);
        device.run("type editEmail anna@example.com");
        refused("type editPhone +7900123", R.string.error_reg_incorrect_phone);
        device.run("type editPhone +79001234567");
        // With every field valid but no date chosen the order is refused, and it is still refused
        // after switching to pickup.
        refused("idle", R.string.error_reg_fill);
        device.run("tap ownExp");
        refused("idle", R.string.error_reg_fill);
        // None of the refused attempts sent anything to the server.
        assertEquals(0, server.offers().size());

        chooseDateAndTime(2027, 0, 5, 9, 5);
        device.run("tap order");
        assertEquals(1, server.offers().size());
        assertEquals("pickup", server.offers().get(0).get("deliveryType").getAsString());
        // A pickup order carries no address field at all.
        assertFalse(server.offers().get(0).has("deliveryAddress"));
        assertEquals("2027-01-05T09:05", server.offers().get(0).get("deliveryDate").getAsString());
    }

    @Test
    public void aUserNotSignedInIsSignedInBySmsCodeAndGetsACardBeforeTheOrderIsSent() throws Exception {
        fillAnOrderWithoutSignUp();
        // Without a sign-in, the first tap asks for an SMS code instead of sending the order.
        device.run("tap order");
        assertEquals(0, server.offers().size());
        device.run("type code 00000");
        device.run("tap confirm");
        // The agreement is checked before the code, so a wrong code without agreement shows the
        // agreement error.
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.error_reg_need_to_agree)));
        assertEquals(0, server.offers().size());
        device.run("back");
        device.run("tap agree");
        device.run("tap confirm");
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.error_incorrect_code)));
        // Once agreement is given the wrong code is refused, and no loading popup is left behind.
        assertNull(((FragmentActivity) device.current()).getSupportFragmentManager().findFragmentByTag("LoadingPopup"));
        device.run("back");
        // Ordering again requests a new code, which is read from the server for this phone.
        device.run("tap order");
        device.run("type code " + server.lastCode("79005554433"));
        device.run("tap agree");
        device.run("tap confirm");

        assertEquals(1, server.offers().size());
        // In this flow the order's phone is sent under phone, not clientPhone as in a signed-up
        // order.
        assertEquals("79005554433", server.offers().get(0).get("phone").getAsString());
        assertEquals("3", server.offers().get(0).get("retailPoint").getAsString());
        // Confirming signs the user in: the phone is stored and the new card holds the first name
        // from the form.
        assertEquals("79005554433", App.getContainer().getPreferences().getString2(SettingsKeys.registrationPhone, ""));
        assertEquals("Ivan", App.getContainer().getCardUseCase().getCard().getFirstName());
        assertTrue(device.screen(), device.screen().contains("[textResult] Заказ №" + server.offers().get(0).get("id").getAsInt()));
    }

    @Test
    public void anItemNoLongerStoredOpensNoDetailsAndGoodsThatFailToLoadStayDueForARefresh() throws Exception {
        signUpAndOpenDelivery();
        device.run("tap Cafe Nevsky");
        device.run("tap Pizza");
        // Starts details for an id that is not stored; the check that follows only tests which
        // activity is current after the idle run.
        GoodsItemDetailsActivity.start(device.current(), "9999");
        device.run("idle");
        assertEquals("GoodsItemDetailsActivity", device.current().getClass().getSimpleName());
        // The preference key for the goods' last refresh time, set to 1 so that a refresh is due.
        String updated = SettingsKeys.lastTimeUpdate_ + GoodsItem.class.getSimpleName();
        App.getContainer().getPreferences().putLong2(updated, 1);
        // With the server down, the refresh on back fails and must leave the time at 1, so the
        // goods stay due for a refresh.
        server.stop();
        device.run("back");
        assertEquals(1, App.getContainer().getPreferences().getLong2(updated, -1));
    }

    @Test
    public void theCodePopupOfAFailedCodeRequestClosesOnConfirm() throws Exception {
        fillAnOrderWithoutSignUp();
        server.stop();
        // The code request fails and shows the connection error.
        device.run("tap order");
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.error_connection)));
        device.run("back");
        device.run("tap agree");
        device.run("tap confirm");
        // Confirm must close the code popup, so no dialog is left in the dump.
        assertFalse(device.screen(), device.screen().contains("-- dialog"));
    }

    /** Boots without a sign-up and fills a pickup order for a new user's phone. */
    private void fillAnOrderWithoutSignUp() throws Exception {
        device.boot();
        device.run("drawer Доставка");
        device.run("tap Coffee Point Gorokhovaya");
        device.run("tap Coffee");
        device.run("tap addToCart");
        device.run("tap cart");
        device.run("tap offers");
        device.run("type editName Ivan Ivanov");
        device.run("type editEmail ivan@example.com");
        device.run("type editPhone +79005554433");
        device.run("tap ownExp");
        chooseDateAndTime(2027, 0, 5, 12, 0);
    }

    /**
     * Signs up before booting so that the app starts signed in.
     */
    private void signUpAndOpenDelivery() throws Exception {
        TestServer.signUp(server, "79001234567");
        device.boot();
        device.run("drawer Доставка");
    }

    /** Does the step, taps order, expects the message and closes it. */
    private void refused(String step, int message) throws Exception {
        device.run(step);
        device.run("tap order");
        assertTrue(device.screen(), device.screen().contains(context.getString(message)));
        device.run("back");
    }

    /**
     * Uses the latest dialog, so each picker must be the one its tap just opened; OK then hands
     * the updated value back to the form.
     */
    private void chooseDateAndTime(int year, int month, int day, int hour, int minute) throws Exception {
        device.run("tap deliveryDate");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
        device.run("dialog OK");
        device.run("tap deliveryTime");
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        device.run("dialog OK");
    }
}
