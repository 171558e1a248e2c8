/*
 * Covers the about screen's actions and the test-server address screen. Each test starts the
 * configured stub server. The second test adds another stub as the test server, so teardown stops
 * that one only when it was set. tapAndTakeStarted clicks a view on the current activity and takes
 * the next intent the application started, so each action can be checked without another app
 * handling it.
 */
package com.zalderia.ui.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.bmstest.R;
import com.zalderia.host.Device;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;
import com.zalderia.ui.activities.ServerUrlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The about screen with its support e-mail, and the test-server setting (jobs C25, C26). */
@RunWith(RobolectricTestRunner.class)
public class AboutAndServerUrlTest {

    private static final String PHONE = "79001234567";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private StubServer server;
    private StubServer testServer;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startForInstalledApp();
    }

    @After
    public void stopServers() {
        server.stop();
        if (testServer != null) testServer.stop();
    }

    @Test
    public void theAboutScreenWritesToSupportWithTheFilledTemplateAndStartsItsOtherActions() throws Exception {
        TestServer.signUp(server, PHONE);
        device.boot();
        device.run("drawer О программе");

        // The mail intent is wrapped: the started intent carries it in EXTRA_INTENT.
        Intent mail = (Intent) tapAndTakeStarted(R.id.aboutSendMessageLayout).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // There must be exactly one recipient, the support address from resources.
        assertArrayEquals(new String[]{app.getString(R.string.about_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String part : new String[]{"Приложение: " + app.getPackageName(), "Телефон: " + PHONE, "Android: " + Build.VERSION.RELEASE}) {
            assertTrue(text, text.contains(part));
        }
        // The text must end with the date in dd-MM-yyyy HH:mm:ss form; (?s) lets .* span the
        // earlier lines.
        assertTrue(text, text.matches("(?s).*Дата: \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        assertEquals("http://" + app.getString(R.string.about_web_site), tapAndTakeStarted(R.id.aboutUrlLayout).getDataString());
        assertEquals("tel:8(800)555-00-00", tapAndTakeStarted(R.id.aboutCallLayout).getDataString());
        // The rating action opens the store page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), tapAndTakeStarted(R.id.aboutAssessLayout).getDataString());
    }

    @Test
    public void anAddressSavedOnTheTestServerScreenIsWhereTheNextCallGoesWhileTheTestServerAppIsInstalled() throws Exception {
        // A second stub stands in as the test server; port 0 keeps it apart from the configured
        // one.
        testServer = StubServer.start(0);
        PackageInfo testServerApp = new PackageInfo();
        testServerApp.packageName = "com.zalderia.privilege.testserverapp";
        shadowOf(app.getPackageManager()).installPackage(testServerApp);

        device.start(new Intent().setClassName(app, ServerUrlActivity.class.getName()));
        device.run("type test_server " + testServer.baseUrl());
        device.run("tap test_server_save");
        // Saving asks a question, answered with the button text from
        // places_geo_push_request_alert_accept, after which MainActivity is shown.
        device.run("dialog " + app.getString(R.string.places_geo_push_request_alert_accept));
        assertTrue(device.screen(), device.screen().startsWith("== MainActivity"));

        // Card creation goes through the sign-up form up to the request for a code.
        device.run("tap startBonus");
        device.run("tap authStartCreateCardButton");
        device.run("type authCreateCardNameText Anna");
        device.run("type authCreateCardPhoneNumberText 9001234567");
        device.run("tap authCreateCardAgreeCheckBox");
        device.run("tap authCreateCardGetCodeButton");
        // The code request must reach the test server, which then holds a code for PHONE, and must
        // not reach the configured server.
        assertTrue(testServer.lastCode(PHONE) != null);
        assertNull(server.lastCode(PHONE));
    }

    private Intent tapAndTakeStarted(int id) {
        // getNextStartedActivity takes the oldest started intent not yet taken, so each call reads
        // the action just tapped.
        device.current().findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
