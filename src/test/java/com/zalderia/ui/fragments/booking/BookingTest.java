/*
 * Signs up on the stub server before each test and opens booking from the drawer, then books
 * through the screens and reads what the server received through server.bookings(). The place list
 * shows Bistro Sadovaya and not Coffee Point, and choosing Cafe Nevsky opens a form whose name
 * field is already filled. chooseTime() and calendarCells() drive the time and day pickers. The
 * last test presses back while the booking is being sent and shows that it still reaches the
 * server.
 */
package com.zalderia.ui.fragments.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.bmstest.R;
import com.zalderia.host.Device;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Booking a table at a place from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.startForInstalledApp();
        TestServer.signUp(server, "79001234567");
        device.boot();
        device.run("drawer Бронирование");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aSignedUpUserBooksATableAndTheServerHoldsIt() throws Exception {
        assertTrue(device.screen(), device.screen().contains("[name] Bistro Sadovaya"));
        assertTrue(device.screen(), !device.screen().contains("Coffee Point"));
        device.run("tap Cafe Nevsky");
        // The form comes with Anna Petrova filled in, the clientName the server then receives.
        assertTrue(device.screen(), device.screen().contains("[name] Anna Petrova"));
        chooseTime(19, 30);
        device.run("tap orderMe");

        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.successfully_booked)));
        // Exactly one booking is held, for point 1, the id the test expects for Cafe Nevsky.
        assertEquals(1, server.bookings().size());
        assertEquals("Anna Petrova", server.bookings().get(0).get("clientName").getAsString());
        assertEquals(1, server.bookings().get(0).get("point").getAsInt());
    }

    @Test
    public void theFormRefusesAnEmptyNameAShortPhoneAndNoTimeAndSendsTheChosenDayAndTime() throws Exception {
        device.run("tap Cafe Nevsky");
        // The name typed is two spaces, which counts as empty.
        device.run("type name  ");
        device.run("tap orderMe");
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.error_reg_fill)));
        // Each refusal shows a message that back dismisses before the next try.
        device.run("back");
        device.run("type name Anna");
        // Seven digits are too short for the phone check.
        device.run("type phoneNumber 7900123");
        device.run("tap orderMe");
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.error_reg_incorrect_phone)));
        device.run("back");
        device.run("type phoneNumber 79001234567");
        device.run("tap orderMe");
        // With name and phone valid but no time chosen, the fill message shows again, and none of
        // the three tries reached the server.
        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.error_reg_fill)));
        device.run("back");
        assertEquals(0, server.bookings().size());

        // The third text cell in the calendar is expected to be the day two days after today.
        calendarCells().get(2).performClick();
        chooseTime(9, 5);
        device.run("tap orderMe");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        // Calendar.MONTH counts from 0, hence the +1; that day at 9:05 is expected as
        // year-month-dayT09:05:00, with month and day padded to two digits.
        String expected = String.format("%d-%02d-%02dT09:05:00", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(expected, server.bookings().get(0).get("date").getAsString());
    }

    @Test
    public void backWhileTheBookingIsSentLeavesTheFormAndTheServerStillHoldsIt() throws Exception {
        device.run("tap Cafe Nevsky");
        chooseTime(19, 30);
        FragmentManager screens = ((FragmentActivity) device.current()).getSupportFragmentManager();
        device.current().findViewById(R.id.orderMe).performClick();
        // Running the pending transactions shows the loading popup at once, so its dialog is the
        // latest one when back is sent.
        screens.executePendingTransactions();
        // the back key on the loading popup, before the server's answer comes in
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs each screen's child transactions so the removal the back key started takes effect
        // before the idle pass.
        for (Fragment screen : screens.getFragments()) screen.getChildFragmentManager().executePendingTransactions();
        device.run("idle");
        // The booking still reached the server, and the screen is back at the place list.
        assertEquals(1, server.bookings().size());
        assertTrue(device.screen(), device.screen().contains("[name] Bistro Sadovaya"));
    }

    private void chooseTime(int hour, int minute) throws Exception {
        // Opens the time picker, sets the time on the latest dialog and confirms it with its OK
        // button.
        device.run("tap chooseTime");
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        device.run("dialog OK");
    }

    private List<View> calendarCells() {
        List<View> cells = new ArrayList<>();
        collectTexts(device.current().findViewById(R.id.calendarView), cells);
        return cells;
    }

    /**
     * Collects every TextView depth-first in layout order, descending into each ViewGroup, so list
     * indices follow the calendar's layout.
     */
    private static void collectTexts(View view, List<View> out) {
        if (view instanceof TextView) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
