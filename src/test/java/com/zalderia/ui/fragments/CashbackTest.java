/*
 * Signs a user up on the stub server, opens the cashback list from the drawer and checks the order
 * of the stores, the search by name and the link a store's card opens.
 */
package com.zalderia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.TestServer;
import com.zalderia.host.Device;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cashback stores from the server, searched by name. */
@RunWith(RobolectricTestRunner.class)
public class CashbackTest {

    private final Device device = new Device();
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSignedUpUserSeesTheStoresBestRatedFirstAndFindsOneByName() throws Exception {
        server = TestServer.startForInstalledApp();
        TestServer.signUp(server, "79001234567");
        device.boot();

        device.run("drawer Кэшбэк");
        String screen = device.screen();
        // Compares positions on screen: Travel Hub before Book House before Sport Market, best
        // rated first.
        assertTrue(screen, screen.indexOf("Travel Hub") < screen.indexOf("Book House") && screen.indexOf("Book House") < screen.indexOf("Sport Market"));

        // The query has spaces around it and is in upper case, yet it matches Sport Market, so the
        // search trims the text and ignores case.
        device.run("type searchText  SPORT ");
        device.run("tap search");
        screen = device.screen();
        assertTrue(screen, screen.contains("Sport Market"));
        assertFalse(screen, screen.contains("Book House") || screen.contains("Travel Hub"));
        device.current().findViewById(R.id.cardShop).performClick();
        // The one remaining store card starts an activity whose data is that store's site URL.
        assertEquals("https://sport.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        EditText field = device.current().findViewById(R.id.searchText);
        field.setText("book\n\n"); // pasted with its line breaks, which start the search
        device.run("idle");
        // The line breaks are stripped from the field and the search runs on "book" alone.
        assertEquals("book", field.getText().toString());
        screen = device.screen();
        assertTrue(screen, screen.contains("Book House") && !screen.contains("Sport Market"));
    }
}
