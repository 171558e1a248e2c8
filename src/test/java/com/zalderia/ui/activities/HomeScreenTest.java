/*
 * Boots the app through Device in several starting states, with or without a stub server and a
 * signed-up card. It checks the first screen, the drawer, the balance and back navigation. There
 * is no shared setup: each test starts the stub when it needs one, so teardown stops it only if it
 * was set. titlesOfModules builds the expected drawer from the stored config, and drawerItems
 * reads the actual menu in order.
 */
package com.zalderia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.NavigationView;

import com.evvanor.orm.ModelDatabase;
import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.bmstest.R;
import com.zalderia.host.Device;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** First start, the drawer menu from the config's modules and the home screen (jobs C1, C6, C27). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void aSignedUpUserSeesTheMenuTheBalanceAndTheNewsAndANewsItemOpens() throws Exception {
        server = TestServer.startForInstalledApp();
        TestServer.signUp(server, "79001234567");

        device.boot();

        String screen = device.screen();
        assertTrue(screen, screen.startsWith("== MainActivity"));
        assertTrue(screen, screen.contains("[cardBalance] 500"));
        // The drawer must match the config's modules in order, titles included.
        assertEquals(titlesOfModules(), drawerItems());
        device.run("tap newsImage");
        assertTrue(device.screen().startsWith("== SeparateNewsActivity"));
    }

    @Test
    public void leavingTheHomeScreenOfACardWithoutANumberBeforeItsBalanceArrivesKeepsTheAppRunning() throws Exception {
        server = TestServer.startForInstalledApp();
        TestServer.signUp(server, "79001234567");
        Card card = App.getContainer().getCardUseCase().getCard();
        // An empty card number is written straight into the app's database, so the booted app
        // loads a card without a number.
        card.setCardNum("");
        new ModelDatabase(context, "com.zalderia.bmstest.db").update(card);
        device.boot();

        MainActivity main = (MainActivity) device.current();
        main.showMain(); // the drawer's home item: a new home screen asks for the balance
        main.showHistory(); // and the user goes on before the answer
        // idle runs the pending balance answer after the user has left the home screen, and the
        // app must still be on MainActivity.
        device.run("idle");
        assertTrue(device.screen(), device.screen().startsWith("== MainActivity"));
    }

    @Test
    public void theFirstStartShowsTheIntroAndSeedsTheConfigAndALaterStartDoesNot() throws Exception {
        // With no stub started and first start not marked done, boot takes the first-start path.
        device.boot();

        assertTrue(device.screen().startsWith("== IntroActivity"));
        PreferencesHelper preferences = new PreferencesHelper(context);
        // The stored apiAddress is the one seeded from the bundled config, not a stub's address.
        assertEquals("http://127.0.0.1:8447", preferences.getConfigValue(context, PreferencesHelper.ParamKeys.apiAddress, ""));

        // A second Device boots against the same stored state, now past first start, so it opens
        // MainActivity.
        Device later = new Device();
        later.boot();
        assertTrue(later.screen(), later.screen().startsWith("== MainActivity"));
    }

    @Test
    public void withoutACardTheHomeScreenOffersSignUpAndTheRootAsksForASecondBack() throws Exception {
        // The stub is configured but nobody signs up, so there is no card.
        server = TestServer.startForInstalledApp();
        device.boot();

        assertTrue(device.screen(), device.screen().contains("[startBonus]"));
        assertTrue(device.screen(), device.screen().contains("[bannerNoCard]"));
        // The first back at the root only shows the toast; the second finishes the activity and
        // leaves none open.
        device.run("back");
        assertEquals(context.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
        assertTrue(device.screen().startsWith("== MainActivity"));
        device.run("back");
        assertTrue(device.screen(), device.screen().startsWith("== (no activity)"));
    }

    @Test
    public void aConfigWithoutModulesShowsTheInitError() throws Exception {
        server = TestServer.startForInstalledApp();
        PreferencesHelper preferences = new PreferencesHelper(context);
        JSONObject config = new JSONObject(preferences.getString2(SettingsKeys.serverConfig, null));
        // Replacing the modules in the stored config before boot makes the app show the init
        // error.
        config.put("modules", "[]");
        preferences.putString2(SettingsKeys.serverConfig, config.toString());

        device.boot();

        assertTrue(device.screen(), device.screen().contains(context.getString(R.string.error_init)));
    }

    private List<String> titlesOfModules() throws Exception {
        List<String> titles = new ArrayList<>();
        // The three fixed items come first in the drawer.
        titles.add("Главная");
        titles.add("Моя карта");
        titles.add("Личный кабинет");
        org.json.JSONArray modules = new JSONObject(new PreferencesHelper(context).getString2(SettingsKeys.serverConfig, null)).getJSONArray("modules");
        // Starting at index 1 skips the first module. With four modules, the expected list holds
        // the three fixed titles and three module texts.
        for (int i = 1; i < modules.length(); i++) titles.add(modules.getJSONObject(i).getString("text"));
        return titles;
    }

    private List<String> drawerItems() {
        NavigationView navigation = device.current().findViewById(R.id.navigationView);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < navigation.getMenu().size(); i++) items.add(navigation.getMenu().getItem(i).getTitle().toString());
        return items;
    }
}
