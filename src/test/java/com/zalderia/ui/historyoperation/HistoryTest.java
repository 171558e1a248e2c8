/*
 * Checks the operation history for the stub server's signed-up card, through the drawer list with
 * its filter and details screen and through the history opened from the card info, and tests both
 * list adapters on operations built by op(). In the old adapter view type 2 is a month header and
 * 1 an operation row, while the new adapter has rows only. The server is started and the user
 * signed up before each test, and only the screen tests boot the device.
 */
package com.zalderia.ui.historyoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.bmstest.R;
import com.zalderia.host.Device;
import com.zalderia.staff.models.Card;
import com.zalderia.staff.models.Operation;
import com.zalderia.stub.server.StubServer;
import com.zalderia.ui.historyoperation.adapter.HistoryAdapterOld;
import com.zalderia.ui.historyoperation.adapter.HistoryOperationAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history of operations: the list by month, the filter, the details and the summary. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Device device = new Device();
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = TestServer.startForInstalledApp();
        TestServer.signUp(server, "79001234567");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theHistoryListsTheServersOperationsFiltersThemAndOpensOnesDetails() throws Exception {
        device.boot();
        device.run("drawer История");

        String screen = device.screen();
        assertTrue(screen, screen.contains("[place] Welcome bonus") && screen.contains("[place] Cafe Nevsky")
                && screen.contains("[place] Bistro Sadovaya"));
        device.run("tap filter");
        device.run("tap payment");
        // Filtering by payment keeps Welcome bonus and hides Cafe Nevsky.
        device.run("tap apply");
        screen = device.screen();
        assertTrue(screen, screen.contains("[place] Welcome bonus") && !screen.contains("[place] Cafe Nevsky"));

        device.run("tap Welcome bonus");
        screen = device.screen();
        assertTrue(screen, screen.startsWith("== OperationDetailsActivity"));
        assertTrue(screen, screen.contains("[placeText] Welcome bonus"));
        // The details screen shows the earned amount with two decimals, 400.00.
        assertTrue(screen, screen.contains("[earnBonusText] 400.00"));
        device.run("back");
        // Back returns to the main screen that hosts the list.
        assertTrue(device.screen(), device.screen().startsWith("== MainActivity"));
    }

    @Test
    public void theOldListPutsAMonthHeaderBeforeEachNewMonth() {
        HistoryAdapterOld adapter = new HistoryAdapterOld(RuntimeEnvironment.getApplication());
        // Two April operations and one March one, newest first.
        List<Operation> operations = new ArrayList<>(Arrays.asList(
                op("A", "20.04.2026 10:00:00", "PAYMENT", "SUCCESS"),
                op("B", "02.04.2026 10:00:00", "PAYMENT", "SUCCESS"),
                op("C", "30.03.2026 10:00:00", "PAYMENT", "SUCCESS")));
        adapter.setOperations(operations);
        // Set twice with the same list: the count stays 5 and the caller's list keeps its 3 items,
        // so headers are neither added twice nor inserted into the passed list.
        adapter.setOperations(operations);

        assertEquals(3, operations.size());
        // April header, A, B, March header, C: 3 operations plus 2 headers make 5 items.
        assertEquals(5, adapter.getItemCount());
        List<Integer> kinds = new ArrayList<>();
        for (int i = 0; i < 5; i++) kinds.add(adapter.getItemViewType(i));
        assertEquals(Arrays.asList(2, 1, 1, 2, 1), kinds);
        RecyclerView.ViewHolder header = adapter.createViewHolder(new android.widget.FrameLayout(RuntimeEnvironment.getApplication()), 2);
        // The header bound at position 3 is the March one and shows entry 2 of the month array,
        // the month of 30.03.2026 counted from 0.
        adapter.bindViewHolder(header, 3);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.month)[2],
                ((TextView) header.itemView.findViewById(R.id.month)).getText().toString());
    }

    @Test
    public void theNewHistoryFromCardInfoSumsAccruedAndSpentWithoutCancelled() throws Exception {
        device.boot();
        device.run("drawer Моя карта");
        device.run("tap barCodeInfoIcon");
        device.run("tap historyOperation");

        String screen = device.screen();
        assertTrue(screen, screen.startsWith("== HistoryOperationActivity"));
        // the stand-in server's card: +400 welcome, +100 payment, +40 cancelled
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.history_operation_plus, "500"),
                ((TextView) device.current().findViewById(R.id.accruedAmount)).getText().toString());
        // Accrued shows 400 + 100 = 500 with the cancelled 40 left out, and spent is 0 as nothing
        // was spent.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.history_operation_minus, "0"),
                ((TextView) device.current().findViewById(R.id.spentAmount)).getText().toString());
        // The list still shows all 3 operations, the cancelled one included; only the totals leave
        // it out.
        assertEquals(3, ((RecyclerView) device.current().findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void bothListsShowAnOperationWithoutAnEarnedOrSpentAmount() {
        Operation spend = op("Spend", "20.04.2026 10:00:00", "PAYMENT", "SUCCESS");
        // One operation loses its earned amount and the other its spent amount, which op() would
        // otherwise set.
        spend.setAmountEarn(null);
        Operation earn = op("Earn", "19.04.2026 10:00:00", "PAYMENT", "SUCCESS");
        earn.setAmountSpend(null);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        HistoryAdapterOld old = new HistoryAdapterOld(RuntimeEnvironment.getApplication());
        old.setOperations(Arrays.asList(spend, earn));
        RecyclerView.ViewHolder row = old.createViewHolder(parent, 1);
        // In the old list position 0 is the April header, so the two rows are at 1 and 2, and a
        // missing amount shows as empty text.
        old.bindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.amountEarn)).getText().toString());
        old.bindViewHolder(row, 2);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.amountSpent)).getText().toString());

        HistoryOperationAdapter adapter = new HistoryOperationAdapter();
        adapter.setOperations(Arrays.asList(spend, earn));
        // The new list has no headers, so positions 0 and 1 are the two operations, and a missing
        // amount hides its whole layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.amountEarnLayout).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.amountSpentLayout).getVisibility());
    }

    /**
     * Sets every field the adapters read, amounts as strings with two decimals: 10.00 earned,
     * nothing spent or extra.
     */
    private static Operation op(String place, String date, String type, String state) {
        Operation operation = new Operation();
        operation.setPlace(place);
        operation.setDateOperation(date);
        operation.setType(type);
        operation.setState(state);
        operation.setAmountEarn("10.00");
        operation.setAmountSpend("0.00");
        operation.setExtraAmount("0.00");
        return operation;
    }
}
