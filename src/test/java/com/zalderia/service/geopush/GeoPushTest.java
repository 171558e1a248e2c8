/*
 * Checks geo push end to end: the settings switch turned on and off, notifications for a position,
 * errors from location services, and the per-place and per-day limits. Each test starts a stub
 * server and signs up a phone with a card. at hands a Location to a freshly built
 * GeoPushListenerService and records which place names appear in notifications posted since the
 * last call. geoPushes lists the notifications on channel "0". seen and placesPushed carry state
 * between calls to at within one test.
 */
package com.zalderia.service.geopush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.host.Device;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.staff.models.GeoPushNotificationStatus;
import com.zalderia.stub.server.StubServer;
import com.zalderia.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Geo push: the settings switch and the notification of a partner nearby. */
@RunWith(RobolectricTestRunner.class)
public class GeoPushTest {

    /**
     * These coordinates are exactly a place's position, so the filled template reports a distance
     * of 0.0 m here.
     */
    private static final String CAFE_NEVSKY = "59.9357 30.3256";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    private final List<Notification> seen = new ArrayList<>();
    private final List<String> placesPushed = new ArrayList<>();
    private StubServer server;

    @Before
    public void signUp() throws Exception {
        server = TestServer.startForInstalledApp();
        TestServer.signUp(server, "79001234567");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void turnedOnInTheSettingsANearbyPlaceIsNotifiedAndTheNotificationOpensTheApp() throws Exception {
        device.boot();
        device.run("drawer Партнёры");
        device.run("drawer Настройки");

        // The switch turns geo push on, and the location command then delivers a nearby position
        // to the app.
        device.run("tap checkbox_geo_push");
        device.run("location 59.9358 30.3258");

        assertTrue(App.getContainer().getGeoPushUC().isGeoPushEnabled());
        assertTrue("the system refuses a foreground notification on a channel of no importance", ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("geo_push_control_service").getImportance() > NotificationManager.IMPORTANCE_NONE);
        List<Notification> notifications = geoPushes();
        assertEquals(1, notifications.size());
        assertEquals("Рядом партнёр", title(notifications.get(0)));
        assertTrue(text(notifications.get(0)), text(notifications.get(0)).startsWith("Anna! Получите бонусы за покупки по Вашей карте в Cafe Nevsky:"));
        // The notification's content intent must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void turnedOffTheServiceStopsAndALocationNearAPlaceIsNotNotified() throws Exception {
        device.boot();
        device.run("drawer Партнёры");
        device.run("drawer Настройки");
        device.run("tap checkbox_geo_push");
        // Turning geo push on registers location updates through pending intents. Turning it off
        // must remove them all, so a later position at a place produces no notification.
        assertFalse(shadowOf(locationManager).getLocationUpdatePendingIntents().isEmpty());

        device.run("tap checkbox_geo_push");
        device.run("location " + CAFE_NEVSKY);

        assertFalse(App.getContainer().getGeoPushUC().isGeoPushEnabled());
        assertTrue(shadowOf(locationManager).getLocationUpdatePendingIntents().isEmpty());
        assertEquals(0, geoPushes().size());
    }

    @Test
    public void aLocationServicesErrorOnTheWorkerThreadTurnsGeoPushOffWithAToast() throws Exception {
        device.boot();
        device.run("drawer Настройки");
        device.run("tap checkbox_geo_push");
        GeoPushListenerService service = Robolectric.buildService(GeoPushListenerService.class).create().get();
        List<Throwable> thrown = new ArrayList<>();
        // The call runs on its own thread, and any throwable is collected, because an exception on
        // another thread would not fail the test by itself.
        Thread worker = new Thread(() -> {
            try {
                service.onHandleIntent(new Intent().putExtra("gms_error_code", 1000));
            } catch (Throwable e) {
                thrown.add(e);
            }
        });
        worker.start();
        worker.join();
        // idle runs the work posted to the main thread, where the toast is shown.
        device.run("idle");

        // Comparing against an empty list prints any collected throwables in the failure message.
        assertEquals(new ArrayList<Throwable>(), thrown);
        assertFalse(App.getContainer().getGeoPushUC().isGeoPushEnabled());
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().endsWith(context.getString(com.zalderia.bmstest.R.string.settings_geo_push_geolocation_disabled)));
    }

    @Test
    public void onlyAPlaceWithinItsRadiusIsNotifiedWithTheFilledTemplateOncePerDayUpToTheDailyLimit() throws Exception {
        PreferencesHelper preferences = new PreferencesHelper(context);
        JSONObject config = new JSONObject(preferences.getString2(SettingsKeys.serverConfig, null));
        // This allows 2 pushes a day with no silent gap between them and a template using every
        // placeholder, so the whole text can be checked below.
        config.getJSONObject("params").getJSONObject("geoPushParams").put("geoPushMaxPerDay", "2").put("geoPushSilentTimeout", "0")
                .put("geoPushText", "$first_name $last_name, $balance: $retail_point_name, $retail_point_address, $distance m");
        preferences.putString2(SettingsKeys.serverConfig, config.toString());
        // Places are refreshed and fine location is granted before any position is handed in,
        // since here the service is driven directly and the switch is never tapped.
        App.getContainer().getPlaceUseCase().refreshPlaces(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // A position far from every place and one just outside the nearest place's radius both
        // produce nothing.
        at("59.9400 30.3400");
        at("59.9386 30.3256"); // 322 m from Cafe Nevsky, whose radius is 300 m
        assertEquals(0, geoPushes().size());

        at(CAFE_NEVSKY);
        assertEquals(1, geoPushes().size());
        assertEquals("Рядом партнёр", title(geoPushes().get(0)));
        // The template is filled with the first and last name from the card, the balance with two
        // decimals, the place's name and address, and the distance.
        assertEquals("Anna Petrova, 500.00: Cafe Nevsky, Russia, Saint Petersburg, Central, Nevsky prospekt, 28, 191186, 0.0 m", text(geoPushes().get(0)));

        // The same place again on the same day gives no second push. A second place is then
        // pushed, and a third is refused as over the limit of 2.
        at(CAFE_NEVSKY);
        at("59.9265 30.3105"); // Bistro Sadovaya
        at("59.9341 30.3121"); // Coffee Point Gorokhovaya: over the limit of 2 a day
        assertEquals(Arrays.asList("Cafe Nevsky", "Bistro Sadovaya"), placesPushed);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A status dated yesterday restarts the day's count. The first place is pushed again, then
        // the third, and now the second is the one over the limit.
        App.getContainer().getGeoPushUC().setGeoPushStatus(new GeoPushNotificationStatus(yesterday, new ArrayList<>(Arrays.asList(1, 2))));
        at(CAFE_NEVSKY);
        at("59.9341 30.3121");
        at("59.9265 30.3105");
        assertEquals(Arrays.asList("Cafe Nevsky", "Bistro Sadovaya", "Cafe Nevsky", "Coffee Point Gorokhovaya"), placesPushed);
    }

    /** The location update as the location manager hands it to the listener service. */
    private void at(String latLng) throws InterruptedException {
        Thread.sleep(5);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(Double.parseDouble(latLng.split(" ")[0]));
        location.setLongitude(Double.parseDouble(latLng.split(" ")[1]));
        // A new service instance per update means nothing held in an instance carries over; only
        // stored state does.
        Robolectric.buildService(GeoPushListenerService.class).create().get()
                .onHandleIntent(new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, location));
        for (Notification notification : geoPushes()) {
            // geoPushes returns every posted notification, so seen keeps a push from being counted
            // twice.
            if (seen.contains(notification)) continue;
            seen.add(notification);
            // A notification whose text names several places adds each of them, in the order of
            // this array.
            for (String place : new String[]{"Cafe Nevsky", "Bistro Sadovaya", "Coffee Point Gorokhovaya", "Flowers on Moika"}) {
                if (text(notification).contains(place)) placesPushed.add(place);
            }
        }
    }

    /** The posted notifications, without the control service's own. */
    private List<Notification> geoPushes() {
        List<Notification> pushes = new ArrayList<>();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if ("0".equals(notification.getChannelId())) pushes.add(notification);
        }
        return pushes;
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into "null" instead of throwing, so a failed
        // assertion shows it.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
