/*
 * Keeps a local copy of places in the ORM database and answers place queries sorted by distance
 * from the user. refreshPlaces and fetchPlaces download places, fill in missing coordinates
 * through the geocode API, replace the stored places and units, stamp the update time and cache
 * the device location. syncPlacesIfNeeded does a lighter download gated by isSyncRequired. The
 * read methods load places from the database, cache the current location, then set each place's
 * distance from the point resolveLocation gives. Retrofit failures surface as UCException.
 */
package com.zalderia.usecases.place;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zalderia.staff.api.requests.BookingRequest;
import com.zalderia.staff.api.responses.BookingResponse;
import com.zalderia.staff.api.responses.GeocodeResponse;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.api.tools.GeocodeAPIClient;
import com.zalderia.staff.database.location.LocationCache;
import com.zalderia.staff.database.storage.GeoPushStorage;
import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.Place;
import com.zalderia.staff.models.PlaceUnit;
import com.zalderia.staff.models.UserLocation;
import com.zalderia.usecases.exception.UCException;
import com.evvanor.orm.ModelDatabase;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class PlaceUseCase {

    private Context context;

    private LocationCache locationStore;
    private GeoPushStorage settings;
    private ModelDatabase orm;
    private StatusInfo session;
    private PreferencesHelper preferences;

    public PlaceUseCase(
            Context context,
            LocationCache locationStore,
            GeoPushStorage settings,
            ModelDatabase orm,
            StatusInfo session,
            PreferencesHelper preferences
    ) {

        this.context = context;
        this.locationStore = locationStore;
        this.settings = settings;
        this.orm = orm;
        this.session = session;
        this.preferences = preferences;
    }

    public List<Place> refreshPlaces(boolean force) throws UCException {

        try {

            // A location services client is connected before the download and disconnected after
            // the device location is cached.
            GoogleApiClient googleAPI = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .build();

            googleAPI.connect();

            List<Place> places = APIClient.createApi(
                context,
                APIClient.resolveCredentials(context),
                session
            ).getPlaces();

            // A null response aborts before anything is stored; an empty list passes and clears
            // all stored places and units.
            if (places == null) {
                throw new UCException("places = null");
            }

            places = geocodeMissingCoordinates(places);

            savePlaces(places);

            // Stamping the current time makes isSyncRequired treat the data as fresh for one day.
            preferences.putLong2(PreferencesHelper.SettingsKeys.lastTimePlacesUpdated, System.currentTimeMillis());

            saveUserLocation();

            googleAPI.disconnect();

        } catch (RetrofitError e) {

            throw new UCException(e);

        }

        // Returns places read back from the database, not the downloaded list, so each one carries
        // a freshly computed distance.
        return getSortedPlaces();

    }

    /**
     * Same download, geocode and save steps as refreshPlaces, without the location services
     * client.
     */
    public List<Place> fetchPlaces() throws UCException {

        try {

            List<Place> places = APIClient.createApi(
                context,
                APIClient.resolveCredentials(context),
                session
            ).getPlaces();

            if (places == null) {
                throw new UCException("places = null");
            }

            places = geocodeMissingCoordinates(places);

            savePlaces(places);

            preferences.putLong2(PreferencesHelper.SettingsKeys.lastTimePlacesUpdated, System.currentTimeMillis());

            saveUserLocation();

        } catch (RetrofitError e) {

            throw new UCException(e);

        }

        return getSortedPlaces();
    }

    public void saveUserLocation() {

        Location location = getLastKnownLocation();

        // A latitude or longitude of exactly 0 is treated as no fix, and the cached location is
        // left unchanged.
        if ((location != null) && (location.getLatitude() != 0) && (location.getLongitude() != 0)) {

            locationStore.save(new UserLocation(location.getLatitude(), location.getLongitude()));

        }

    }

    public void bookPlace(int pointId, String name, String comment, String date, String phone, Callback<BookingResponse> callback) {

        BookingRequest bookingRequest = new BookingRequest();
        bookingRequest.setPoint(pointId);
        bookingRequest.setClientName(name);
        bookingRequest.setDate(date);
        bookingRequest.setComment(comment);
        bookingRequest.setClientPhone(phone);

        // Uses the default credentials rather than resolveCredentials; the result arrives
        // asynchronously through the Retrofit callback.
        APIClient.createApi(
                context,
                APIClient.defaultCredentials(),
                session
        ).order(bookingRequest, callback);

    }

    public void syncPlacesIfNeeded(boolean force) throws UCException {

        try {

            if (isSyncRequired(force)) {

                List<Place> places = APIClient.createApi(
                        context,
                        APIClient.resolveCredentials(context),
                        session
                ).getPlaces();

                if (places == null) {
                    throw new UCException("places = null");
                }

                // Stored places are replaced only when the downloaded count differs from the
                // stored count, and here they are saved without geocoding.
                if (orm.count(Place.class) != places.size()) {
                    savePlaces(places);
                    // Storing -1 makes the next isSyncRequired call return true, because lastSync
                    // < 0.
                    preferences.putLong2(PreferencesHelper.SettingsKeys.lastTimePlacesUpdated, -1);
                }
            }
        } catch (RetrofitError e) {
            throw new UCException(e);
        }

    }

    private void savePlaces(List<Place> places) {

        // Units are deleted before places, and they are linked to their place only after the
        // places have been saved.
        orm.deleteAll(PlaceUnit.class);
        orm.deleteAll(Place.class);

        orm.saveAll(places);

        for (Place place : places) {

            // Places without a unit list are saved on their own, with no units.
            if (place.getPlaceUnitList() == null) {
                continue;
            }

            for (PlaceUnit unit : place.getPlaceUnitList()) {
                unit.setPlaceId(place.getId());
            }

            orm.saveAll(place.getPlaceUnitList());

        }

    }

    private List<Place> geocodeMissingCoordinates(List<Place> places) {

        for (Place place: places) {

            // A coordinate of exactly 0 counts as missing, so a place needs both lat and lng
            // non-zero to skip geocoding.
            if (place.getLat() == 0 || place.getLng() == 0) {

                int requestsCount = 0;
                int attempts = 0;

                GeocodeResponse response;

                // Runs at most four requests per place: attempts goes 1, 2, 3, 4 after each
                // request, and the loop stops when a response is okay or when attempts reaches 4.
                do {

                    response = GeocodeAPIClient
                        .createGeocodeApi()
                        .getParams(place.getAddressText());

                    // Coordinates are overwritten with every response, including one that is not
                    // okay.
                    place.setLat(response.getLat().doubleValue());
                    place.setLng(response.getLng().doubleValue());

                    requestsCount++;

                    // After every fourth request it sleeps one second and resets the counter.
                    if (requestsCount > 3) {

                        try { // pause, then restart the requests cycle
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        requestsCount = 0;

                    }

                } while (++attempts <= 3 && !response.isRequestOkay());

            }

        }

        return places;

    }

    /**
     * Checks run in order: force, an empty places table, a missing timestamp (-1), then the age of
     * the data.
     */
    public boolean isSyncRequired(boolean force) {

        if (force) {
            return true;
        }

        // check is there any places, if not - start sync
        if (orm.count(Place.class) == 0) {
            return true;
        }

        long lastSync = preferences.getLong2(PreferencesHelper.SettingsKeys.lastTimePlacesUpdated, -1);

        if (lastSync < 0) {
            return true;
        }

        long timeDelta = System.currentTimeMillis() - lastSync;

        // 86400 * 1000 is 86,400,000 ms, or 24 hours. A delta of 90,000,000 triggers a sync, and
        // so does a negative delta, where the stored time is later than now.
        if (timeDelta < 0 || timeDelta > 86400 * 1000) {
            return true;
        }

        return false;

    }

    /**
     * Caches the current location first so that locationStore.load sees the freshest fix; when no
     * location is cached, resolveLocation falls back to the configured default.
     */
    public List<Place> getSortedPlaces() {

        List<Place> places = orm.findAll(Place.class);

        saveUserLocation();

        UserLocation userLocation = locationStore.load();

        for (Place place : places) {

            updateDistance(place, resolveLocation(context, userLocation));

        }

        // Compares by distance difference truncated to int. For example, 1200.7 and 500.2 give
        // 700, so the first place sorts after the second, and places under one meter apart compare
        // as equal.
        Collections.sort(places, (place1, place2) ->
            (int) (place1.getDistance() - place2.getDistance())
        );

        return places;

    }

    public List<Place> getDeliveryPlaces() {

        List<Place> places = orm.findAll(Place.class);
        List<Place> result = new ArrayList<>();

        saveUserLocation();

        UserLocation userLocation = locationStore.load();

        for (Place place : places) {

            // Places whose delivery root category is an empty string are left out of the result.
            if (place.getDeliveryRootCategory().equals("")) {
                continue;
            }

            updateDistance(place, resolveLocation(context, userLocation));
            result.add(place);

        }

        Collections.sort(result, new Comparator<Place>() {
            @Override
            public int compare(Place o1, Place o2) {
                // Uses the same truncated distance difference as getSortedPlaces.
                return compareDistance(o1, o2);
            }

            public int compareDistance(Place place1, Place place2) {
                return (int) (place1.getDistance() - place2.getDistance());
            }
        });

        return result;

    }

    /**
     * Only places that take table bookings, ordered by distance like getSortedPlaces.
     */
    public List<Place> getBookingPlaces() {

        List<Place> result = new ArrayList<>();

        for (Place place : getSortedPlaces()) {
            // A null booking flag counts as not bookable.
            if (Boolean.TRUE.equals(place.isBooking())) {
                result.add(place);
            }
        }

        return result;

    }

    public Place getPlaceById(int id) {

        // The id is an int concatenated into the where clause, e.g. "id = 7".
        Place place = orm.findFirst(Place.class, "id = " + id, null, null);

        saveUserLocation();

        UserLocation userLocation = locationStore.load();

        updateDistance(place, resolveLocation(context, userLocation));

        return place;

    }

    private static void updateDistance(Place place, LatLng source) {

        // Distance is in meters from SphericalUtil. A missing source or a zero coordinate gives
        // Float.MAX_VALUE, so such places sort last.
        if (source != null && place.getLat() != 0 && place.getLng() != 0) {

            double distance = SphericalUtil.computeDistanceBetween(
                new LatLng(place.getLat(), place.getLng()),
                source
            );

            place.setDistance(distance);

        } else {

            place.setDistance(Float.MAX_VALUE);

        }

    }

    public List<PlaceUnit> getPlaceUnits(int placeId) {
        // The place id is bound as a query argument, not concatenated.
        return orm.findWhere(PlaceUnit.class, "place_id = ?", new String[]{String.valueOf(placeId)});
    }

    public UserLocation getUserLocation() {
        return locationStore.load();
    }

    public boolean hasCachedPlaces() {
        // True only while the geo-push question has not been asked yet and at least one place is
        // stored.
        return !settings.isAskedAboutGeoPushOnce() && orm.count(Place.class) > 0;
    }

    public void updateSettings(boolean enabled) {

        // Marks the geo-push question as asked, so hasCachedPlaces returns false from now on.
        settings.setAskedAboutGeoPushOnce(true);
        settings.setGeoPushEnabled(enabled);

    }

    private Location getLastKnownLocation() {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location result = null;

        // Both fine and coarse permissions must be granted; otherwise this logs and returns null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Location precise = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location coarse = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // A GPS fix is used only when both its coordinates are non-zero; otherwise the network
            // fix is returned, which may itself be null.
            if (precise != null && precise.getLatitude() != 0 && precise.getLongitude() != 0) {
                result = precise;
            } else {
                result = coarse;
            }

        } else {
            Log.d("AppLocation", "error, while permission");
        }

        return result;

    }

    public LatLng resolveLocation(Context context, UserLocation userLocation) {

        LatLng coordinates;

        if (userLocation != null) {
            coordinates = new LatLng(userLocation.getLat(), userLocation.getLng());
        } else {

            // The config value is expected as "lat,lng", for example "51.5,-0.12".
            String location = preferences.getConfigValue(
                context,
                PreferencesHelper.ParamKeys.defaultGeoCoordinates,
                null
            );

            double lat, lng;

            // Any failure, including a null config value or one with no comma, falls back to the
            // fixed coordinates below.
            try {

                String[] split = location.split(",");

                lat = Double.parseDouble(split[0]);
                lng = Double.parseDouble(split[1]);

                coordinates = new LatLng(lat, lng);

            } catch (Exception e) {

                Log.e("Error", "Error while parsing default_geo_coordinates: " + e.getMessage(), e);

                coordinates = new LatLng(30.315492, 59.939007);

            }

        }

        return coordinates;

    }

}
