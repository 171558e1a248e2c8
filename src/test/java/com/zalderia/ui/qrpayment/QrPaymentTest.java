/*
 * Walks the QR payment flow on a booted app: the scanner button opens QrPaymentActivity and scan
 * hands a code to its scanner fragment. The pay button is then pressed with no sum, with a sum,
 * and once more to confirm. Expected texts come from the app's string resources, so the checks
 * follow those strings.
 */
package com.zalderia.ui.qrpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.bmstest.R;
import com.zalderia.host.Device;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** QR payment from the home screen's QR button: scanned code, sum, confirmation. */
@RunWith(RobolectricTestRunner.class)
public class QrPaymentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aScannedCodeAndASumLeadToTheConfirmationAndAnEmptySumIsRefused() throws Exception {
        server = TestServer.startForInstalledApp();
        TestServer.signUp(server, "79001234567");
        device.boot();

        device.run("tap qrScannerButton");
        // screen() begins with "== " and the top activity's simple name.
        assertTrue(device.screen(), device.screen().startsWith("== QrPaymentActivity"));
        device.run("scan cashier-0042");
        // With the sum still empty this tap only shows a toast.
        device.run("tap payButton");
        assertEquals(context.getString(R.string.qr_payment_enter_sum), ShadowToast.getTextOfLatestToast());
        device.run("type sumText 150");
        device.run("tap payButton");
        assertTrue(device.screen(), device.screen().contains("[payButton] " + context.getString(R.string.pay_by_bonus)));
        device.run("tap payButton");

        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.qr_payment_done)));
    }
}
