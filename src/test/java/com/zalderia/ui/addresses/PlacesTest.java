/*
 * Drives the installed app's places screens through a Device that takes text commands and renders
 * the screen as text. Each test runs against a StubServer that is started before the device boots
 * and stopped afterwards. The tests cover the category list and search, a news item's places, the
 * map's marker card and details, the map being released on back, its error when the server is
 * down, and its one permission request. Assertions read the screen dump, where a view appears as
 * its bracketed id followed by its text, or reach into the current activity's views, fragments and
 * adapters.
 */
package com.zalderia.ui.addresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.host.Device;
import com.zalderia.staff.models.NewsItem;
import com.zalderia.stub.server.StubServer;
import com.zalderia.ui.separatenews.SeparateNewsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Places by category with search, the map with a place card, place details, and the places of a news item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // the device's screen, on which the list shows all four places
public class PlacesTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own Device and no screen
     * state carries over.
     */
    private final Device device = new Device();
    private StubServer server;

    @Before
    public void openPlaces() throws Exception {
        // The server is kept in a field so that the after step, and tests that want the server
        // down, can stop it.
        server = TestServer.startForInstalledApp();
        device.boot();
    }

    @After
    public void stopServer() {
        // Runs even when a test fails; a test that already stopped the server reaches a second
        // stop here.
        server.stop();
    }

    @Test
    public void theListShowsTheServersPlacesByCategoryNearestFirstAndSearchFindsOne() throws Exception {
        // Opens the places list from the navigation drawer by its visible label.
        device.run("drawer Партнёры");

        String screen = device.screen();
        // Each place must appear in the dump as a name row.
        for (String place : new String[]{"Cafe Nevsky", "Bistro Sadovaya", "Coffee Point Gorokhovaya", "Flowers on Moika"}) {
            assertTrue(screen, screen.contains("[addressesPlaceName] " + place));
        }
        // The category tabs must appear in exactly this order, one per line, with the all tab
        // first.
        assertTrue(screen, screen.contains("Все\n  Shop\n  Coffee shop\n  Cafe\n  Restaurant"));
        // Sorting is checked on the use case's list, not on screen: the distances must already be
        // ascending, so sorting a copy by natural order must change nothing.
        List<Double> metres = new ArrayList<>();
        for (com.zalderia.staff.models.Place place : App.getContainer().getPlaceUseCase().getSortedPlaces()) metres.add(place.getDistance());
        List<Double> sorted = new ArrayList<>(metres);
        sorted.sort(null);
        assertEquals(sorted, metres);
        // Both units must appear on screen, so some places are shown in kilometres and at least
        // one in metres that ends a line.
        assertTrue(screen, screen.contains(" км") && screen.contains(" м\n"));
        device.run("tap Cafe");
        // The pager holds one fragment per category and every page has a recycler view with the
        // same id, so the list is taken from the fragment at the current page.
        android.support.v4.view.ViewPager pages = device.current().findViewById(com.zalderia.bmstest.R.id.addressesViewPager);
        android.support.v7.widget.RecyclerView cafes = ((com.zalderia.ui.addresses2.CategoryPagerAdapter) pages.getAdapter())
                .getFragment(pages.getCurrentItem()).getView().findViewById(com.zalderia.bmstest.R.id.addressesRecyclerView);
        assertEquals(1, cafes.getAdapter().getItemCount());
        device.run("tap Все");
        android.support.v7.widget.RecyclerView all = device.current().findViewById(com.zalderia.bmstest.R.id.addressesRecyclerView);
        assertEquals(4, all.getAdapter().getItemCount());
        // Search filters in place: the same adapter that held four items drops to one once the
        // query matches part of one place's name.
        device.run("tap addressesSearchView");
        device.run("type search_src_text Gorokhov");
        assertEquals(1, all.getAdapter().getItemCount());
    }

    @Test
    public void aNewsItemShowsThePlacesItNames() throws Exception {
        // The news item is built locally and names its places only by id; its two ids must resolve
        // to two stored places.
        NewsItem news = new NewsItem();
        news.setTitle("Two places");
        news.setPointList(new ArrayList<>(Arrays.asList("2", "3")));

        // Starts the news screen straight from its intent rather than from the drawer.
        device.start(SeparateNewsActivity.createIntent(RuntimeEnvironment.getApplication(), news));

        android.support.v7.widget.RecyclerView places = device.current().findViewById(com.zalderia.bmstest.R.id.separateNewsPlaces);
        assertEquals(2, places.getAdapter().getItemCount());
        // The street comes from the stored place data, since the news item itself carries only
        // ids.
        assertTrue(device.screen(), device.screen().contains("Gorokhovaya ulitsa"));
    }

    @Test
    public void aTappedMarkerOnTheMapShowsThePlaceCardWhichOpensItsDetails() throws Exception {
        // Sets the device location before the map opens, so that the my-location button centres
        // the map there.
        device.run("location 59.9341 30.3121");
        device.run("drawer Карта партнёров");
        device.run("tap myLocationButton");

        android.view.View map = device.current().findViewById(com.zalderia.bmstest.R.id.mapView);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        // Taps 4 pixels above the map's centre, where the marker at the device location sits after
        // centring; e.g. a 360×500 map at window offset (0,100) is tapped at (180,346).
        device.run("tap " + (at[0] + map.getWidth() / 2) + " " + (at[1] + map.getHeight() / 2 - 4));
        String card = device.screen();
        // A zero distance shows that the card is for the place at the device's own location.
        assertTrue(card, card.contains("[placeName] Coffee Point Gorokhovaya") && card.contains("[placeDistance] 0 м"));

        // Tapping the card opens the details activity for the same place.
        device.run("tap markerInfo");
        String details = device.screen();
        assertEquals(details, "PlaceActivity", device.current().getClass().getSimpleName());
        assertTrue(details, details.contains("[placeNumber] +78121230020") && details.contains("[placeRules] 10% bonus on coffee"));
    }

    @Test
    public void theMapLeftWithBackIsReleased() throws Exception {
        // Opens the map from the home screen tile instead of the drawer.
        device.run("tap mainScreenMapLayout");
        com.google.android.gms.maps.MapView map = device.current().findViewById(com.zalderia.bmstest.R.id.mapView);
        // Dismisses the prompt with its negative button if it is shown, so that back leaves the
        // map instead of closing the dialog.
        if (device.screen().contains("[button2] Нет")) device.run("dialog Нет"); // the prompt shows once places are stored
        device.run("back");

        // Asks for the map after the screen is gone; a destroyed MapView delivers no map, so the
        // list must still be empty after the idle run.
        List<Object> ready = new ArrayList<>();
        map.getMapAsync(ready::add);
        device.run("idle");
        assertTrue("the map view is destroyed", ready.isEmpty());
    }

    @Test
    public void theMapWithTheServerDownShowsTheErrorAndNoLoading() throws Exception {
        // Stopped before the map opens so that its refresh fails; the after step stops it again.
        server.stop();
        device.run("drawer Карта партнёров");
        // Polls up to 50 times, 100 ms apart (about five seconds), running the looper each time so
        // the error posted from the background thread reaches the screen.
        for (int i = 0; i < 50 && !device.screen().contains("Не удалось"); i++) { // the refresh runs on a coroutine's thread
            Thread.sleep(100);
            device.run("idle");
        }

        assertTrue(device.screen(), device.screen().contains("Не удалось получить данные с сервера."));
        // Once the error shows, none of the activity's fragments may be the loading popup.
        for (android.support.v4.app.Fragment fragment : ((android.support.v4.app.FragmentActivity) device.current()).getSupportFragmentManager().getFragments()) {
            assertFalse("loading is hidden", fragment instanceof com.zalderia.popups.LoadingPopup);
        }
    }

    @Test
    public void theMapAsksForItsPermissionsInOneRequestAndDeniedLocationKeepsMyLocationOff() throws Exception {
        // Location is denied at the application level before the map opens, so the map has to ask
        // for it.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        device.run("drawer Карта партнёров");

        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = org.robolectric.Shadows.shadowOf(device.current()).getLastRequestedPermission();
        // All three permissions go in one request in this order, with the foreground service
        // first.
        assertEquals(Arrays.asList(android.Manifest.permission.FOREGROUND_SERVICE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(request.requestedPermissions));
        // Answers the request directly: 0 grants the first permission and -1 denies both location
        // permissions, matching PackageManager's granted and denied values.
        device.current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1, -1});
        device.run("idle");
        // The map in the container must keep my-location off when location is refused.
        assertFalse(((com.zalderia.ui.map.PlacesMapFragment) ((android.support.v4.app.FragmentActivity) device.current()).getSupportFragmentManager()
                .findFragmentById(com.zalderia.bmstest.R.id.container)).getMap().isMyLocationEnabled());
    }

}
