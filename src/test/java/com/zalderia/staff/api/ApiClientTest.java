package com.zalderia.staff.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;
import com.zalderia.staff.api.exception.ServerReturnedErrorException;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.api.tools.UserCredentials;
import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferencesHelper preferences = new PreferencesHelper(context);
    private final StatusInfo statusInfo = new StatusInfo("http://127.0.0.1:9/", 331, "com.zalderia.bmstest", TEST_SERVER_APP);
    private HttpServer server;
    private String base;
    private String lastPath;
    private String lastAuthorization;
    private String answer = "{\"id\":5,\"cardNum\":\"1234567812345678\",\"phone\":\"79001234567\",\"firstName\":\"Anna\"}";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void usesTheConfiguredApiAddressWithBasicAuthorization() {
        preferences.putString2(SettingsKeys.serverConfig, "{\"params\":{\"apiAddress\":\"" + base + "/config\"}}");

        APIClient.createApi(context, new UserCredentials("79001234567", "secret"), statusInfo).getCard();

        assertEquals("/config/rest/cards/mycard", lastPath);
        assertEquals("Basic NzkwMDEyMzQ1Njc6c2VjcmV0", lastAuthorization);
    }

    @Test
    public void usesTheStoredTestServerWhileTheTestServerAppIsInstalled() {
        preferences.putString2(SettingsKeys.serverConfig, "{\"params\":{\"apiAddress\":\"" + base + "/config\"}}");
        preferences.putString2(SettingsKeys.testModeServer, base + "/test");
        PackageInfo testServerApp = new PackageInfo();
        testServerApp.packageName = TEST_SERVER_APP;
        shadowOf(context.getPackageManager()).installPackage(testServerApp);

        APIClient.createApi(context, APIClient.resolveCredentials(context), statusInfo).getCard();

        assertEquals("/test/rest/cards/mycard", lastPath);
        assertEquals("Basic YWRtaW46YWRtaW4=", lastAuthorization);
    }

    @Test
    public void turnsAnErrorBodyIntoServerReturnedErrorException() throws Exception {
        preferences.putString2(SettingsKeys.serverConfig, "{\"params\":{\"apiAddress\":\"" + base + "\"}}");
        RestApi restApi = new RestApi(context, statusInfo);
        assertEquals("1234567812345678", restApi.getCard2().getCardNum());

        answer = "{\"code\":7,\"message\":\"Card not found\"}";
        try {
            restApi.getCard2();
            fail();
        } catch (ServerReturnedErrorException e) {
            assertEquals(7, e.getCode());
            assertEquals("Card not found", e.getServerMessage());
        }
    }
}
