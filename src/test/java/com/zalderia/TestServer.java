/*
 * Prepares the stub server for app tests. startForInstalledApp starts it and rewrites the app's
 * stored config to call it. signIn then registers a phone through the server's REST calls and
 * stores the resulting login, and signUp adds a card on top of that. The server must be started
 * first, since signIn and signUp use its port and the codes it issues. assertRefusedSave swaps in
 * a wrong password around one tap and then puts the real one back.
 */
package com.zalderia;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.zalderia.App;
import com.zalderia.host.Device;

import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.Card;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.stub.server.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The stand-in server for job tests, on a free port, with the installed app's config pointing at it. */
public final class TestServer {

    public static StubServer startForInstalledApp() throws Exception {
        // Port 0 picks a free port, so each test gets a port that no other server holds.
        StubServer server = StubServer.start(0);
        System.setProperty("stub.port", String.valueOf(server.getPort())); // the device's network reaches it for VK and Facebook
        Context context = RuntimeEnvironment.getApplication();
        JSONObject config;
        // The \A delimiter makes next return the whole asset as one string.
        try (InputStream in = context.getAssets().open("config.json"); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            config = new JSONObject(scanner.next());
        }
        // Only apiAddress changes; every other value stays as bundled, so tests still see the
        // app's real modules and parameters.
        config.getJSONObject("params").put("apiAddress", "http://127.0.0.1:" + server.getPort());
        PreferencesHelper preferences = new PreferencesHelper(context);
        preferences.putString2(SettingsKeys.serverConfig, config.toString());
        // Marking first start as done keeps boot off the first-start path, which shows the intro
        // instead of the main screen.
        preferences.putBoolean2(SettingsKeys.firstStart, false);
        return server;
    }

    /** Registers the phone on the server as the app's SMS sign-in does and stores its login in the app. */
    public static void signIn(StubServer server, String phone) throws Exception {
        // The token call makes the server issue a code, which lastCode reads back for the
        // approving call; the answer to that call carries the password the app would receive.
        call(server, "POST", "/rest/phones/" + phone + "/token", "admin:admin", null);
        String password = new JSONObject(call(server, "POST", "/rest/phones/" + phone + "/approving", "admin:admin",
                "{\"code\":\"" + server.lastCode(phone) + "\"}")).getString("password");
        PreferencesHelper preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());
        preferences.putString2(SettingsKeys.registrationPhone, phone);
        preferences.putString2(SettingsKeys.registrationPassword, password);
    }

    /** Signs the phone in and gives it a card, Anna Petrova's, as signing up through the app does. */
    public static void signUp(StubServer server, String phone) throws Exception {
        signIn(server, phone);
        // The card uses a fixed name, e-mail and birth date that other tests rely on, such as the
        // first name in a geo push text.
        App.getContainer().getFindOrCreateCardUC().load(new Card("Anna", "Petrova", "anna@example.com", "01.01.1990"));
    }

    /** Taps the save button with a stale password: the server refuses it, and the screen shows its error and takes the loading away. */
    public static void assertRefusedSave(Device device, String saveButton) throws Exception {
        // The real password is kept so it can be restored after the refused tap.
        String password = App.getContainer().getPreferences().getString2(SettingsKeys.registrationPassword, "");
        App.getContainer().getPreferences().putString2(SettingsKeys.registrationPassword, "stale");
        device.run("tap " + saveButton);
        assertTrue(device.screen(), device.screen().contains("401"));
        assertNull(((FragmentActivity) device.current()).getSupportFragmentManager().findFragmentByTag("LoadingPopup"));
        App.getContainer().getPreferences().putString2(SettingsKeys.registrationPassword, password);
    }

    private static String call(StubServer server, String method, String path, String login, String body) throws IOException {
        // Calls go straight to the stub by its port, outside the app, with Basic authorization
        // built from the login given as user:password.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("Content-Type", "application/json");
        // Output is always opened, so a null body still sends an empty request body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            if (body != null) out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an error status, so a refused setup call fails
        // the test at once. An empty answer yields "".
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
