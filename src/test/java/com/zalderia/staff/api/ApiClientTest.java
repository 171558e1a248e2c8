/*
 * Runs the API client against a LocalServer that answers the card request under two prefixes,
 * /config and /test. The recorded path therefore shows which base address was used. Before each
 * test, the stored config's apiAddress is set to the LocalServer's /config prefix, while the
 * address in statusInfo points elsewhere. The tests then check the path, the Authorization header,
 * and how an error body becomes an exception.
 */
package com.zalderia.staff.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zalderia.LocalServer;
import com.zalderia.staff.api.exception.ServerReturnedErrorException;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.api.tools.UserCredentials;
import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** APIClient's server and authorization, and RestApi's reading of answers, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static final String TEST_SERVER_APP = "com.zalderia.privilege.testserverapp";
    private static final String CARD = "{\"id\":5,\"cardNum\":\"1234567812345678\",\"phone\":\"79001234567\",\"firstName\":\"Anna\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferencesHelper preferences = new PreferencesHelper(context);
    private final StatusInfo statusInfo = new StatusInfo("http://127.0.0.1:9/", 331, "com.zalderia.bmstest", TEST_SERVER_APP);
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer()
                .answer("GET /config/rest/cards/mycard", CARD)
                .answer("GET /test/rest/cards/mycard", CARD);
        preferences.putString2(SettingsKeys.serverConfig, "{\"params\":{\"apiAddress\":\"" + server.url() + "/config\"}}");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void usesTheConfiguredApiAddressWithBasicAuthorization() {
        APIClient.createApi(context, new UserCredentials("79001234567", "secret"), statusInfo).getCard();

        assertEquals("GET /config/rest/cards/mycard", server.requests.get(0));
        // The header must be the Basic encoding of the credentials passed to createApi.
        assertEquals("Basic NzkwMDEyMzQ1Njc6c2VjcmV0", server.lastAuthorization);
    }

    @Test
    public void usesTheStoredTestServerWhileTheTestServerAppIsInstalled() {
        // The stored address is used here together with the installed TEST_SERVER_APP package; the
        // first test had neither and went to /config.
        preferences.putString2(SettingsKeys.testModeServer, server.url() + "/test");
        PackageInfo testServerApp = new PackageInfo();
        testServerApp.packageName = TEST_SERVER_APP;
        shadowOf(context.getPackageManager()).installPackage(testServerApp);

        APIClient.createApi(context, APIClient.resolveCredentials(context), statusInfo).getCard();

        assertEquals("GET /test/rest/cards/mycard", server.requests.get(0));
        // resolveCredentials supplies the login here, and its header differs from the one built
        // from the explicit credentials in the first test.
        assertEquals("Basic YWRtaW46YWRtaW4=", server.lastAuthorization);
    }

    @Test
    public void turnsAnErrorBodyIntoServerReturnedErrorException() throws Exception {
        RestApi restApi = new RestApi(context, statusInfo);
        // The first read succeeds, so the later failure comes from the changed answer alone.
        assertEquals("1234567812345678", restApi.getCard().getCardNum());

        // The error still arrives with status 200, so RestApi must recognise it from the body's
        // code and message.
        server.answer("GET /config/rest/cards/mycard", "{\"code\":7,\"message\":\"Card not found\"}");
        try {
            restApi.getCard();
            // Reaching fail means getCard returned without throwing.
            fail();
        } catch (ServerReturnedErrorException e) {
            assertEquals(7, e.getCode());
            assertEquals("Card not found", e.getServerMessage());
        }
    }
}
