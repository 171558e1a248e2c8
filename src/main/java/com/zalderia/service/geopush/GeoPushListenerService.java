/*
 * Handles each location update delivered by GeoPushControlService. It finds the closest place
 * whose push radius contains the user, applies the daily and interval limits kept in the geo push
 * use case, then posts a notification and records it. IntentService runs onHandleIntent on a
 * worker thread, one intent at a time, so toasts are posted to the main looper. An error code in
 * the extras disables geo push and makes updateService stop the control service, and the title and
 * message templates are filled with place and card values before display.
 */
package com.zalderia.service.geopush;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.staff.helpers.DateUtils;
import com.zalderia.staff.models.GeoPushNotificationStatus;
import com.zalderia.staff.models.Place;
import com.zalderia.ui.activities.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GeoPushListenerService extends IntentService {

    private static Random random = new Random();

    public GeoPushListenerService() {
        super("GeoPushListenerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        //обработка ошибочного intent
        Bundle extras = intent.getExtras();
        // The error code is checked before any location is read; code 1000 shows the localized
        // geolocation-disabled message, and any other code is shown as a raw number.
        if (extras.containsKey("gms_error_code")) {
            int errorCode = extras.getInt("gms_error_code");
            if (errorCode == 1000) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, getString(R.string.app_name) + " " + getString(R.string.settings_geo_push_geolocation_disabled), Toast.LENGTH_LONG).show());
            } else {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, "BMS: gms_error_code " + errorCode, Toast.LENGTH_LONG).show());
            }
            // Disabling first means the following updateService call sees geo push off and takes
            // its stop branch, provided its Android P permission check lets it proceed.
            App.getContainer().getGeoPushUC().disableGeoPush();
            GeoPushControlService.updateService(this);

            return;
        }

        // The extra LocationManager puts on PendingIntent-based updates; a missing value gives
        // null, which findNearestPlace turns into no place.
        Location location = extras.getParcelable(LocationManager.KEY_LOCATION_CHANGED);

        Place place = findNearestPlace(location);

        if (place != null) {
            int maxPlacesPerDay = App.getContainer().getGeoPushUC().getMaxNotifications();
            int minPushInterval = App.getContainer().getGeoPushUC().getNotificationIntervalMinutes();

            String text = App.getContainer().getGeoPushUC().getGeoPushMessage();
            String title = App.getContainer().getGeoPushUC().getGeoTitle();

            GeoPushNotificationStatus status = App.getContainer().getGeoPushUC().getGeoPushStatus();

            // Status is saved only after a notification is shown, so a suppressed update leaves
            // the limits unchanged.
            if (shouldNotify(status, maxPlacesPerDay, minPushInterval, place)) {
                showNotification(title, text, place);
                saveNotificationStatus(status, place);
            }
        }
    }


    /**
     * Returns true when no status has been saved. Otherwise the difference from the last push must
     * be negative or larger than minPushInterval minutes; then, if the last push was today, fewer
     * than maxPlacesPerDay places may have been pushed today and this place must not be among
     * them. Example: interval 30 and a difference of 1200000 ms, which is not above 1800000, gives
     * false.
     */
    private boolean shouldNotify(GeoPushNotificationStatus status, int maxPlacesPerDay, int minPushInterval, Place place) {
        if (status == null) {
            return true;
        }
        Calendar now = Calendar.getInstance();

        long lastNotifiedAgoMillis = DateUtils.diffMillis(
                status.getLastNotified(),
                now
        );

        // check minimum interval between push
        if ((lastNotifiedAgoMillis < 0) || (minPushInterval * 60 * 1000 < lastNotifiedAgoMillis)) {

            // check are same day
            if (DateUtils.isSameDay(status.getLastNotified(), now)) {

                // check max places per day
                if (status.getPlacesPushedToday().size() >= maxPlacesPerDay)
                    return false;

                // check this place already pushed
                if (status.getPlacesPushedToday().contains(place.getId()))
                    return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores a new status stamped now. The place list carries over only if the last push was today
     * and otherwise starts empty, which resets the daily count; a new ArrayList is built instead
     * of changing the stored one.
     */
    private void saveNotificationStatus(GeoPushNotificationStatus status, Place place) {

        Calendar now = Calendar.getInstance();
        if (status == null) {
            App.getContainer().getGeoPushUC().setGeoPushStatus(new GeoPushNotificationStatus(now,
                    new ArrayList<Integer>(Collections.singletonList(place.getId()))));
        } else {
            ArrayList<Integer> list = DateUtils.isSameDay(status.getLastNotified(), now)
                    ? new ArrayList<Integer>( status.getPlacesPushedToday()) : new ArrayList<Integer>();
            list.add(place.getId());
            App.getContainer().getGeoPushUC().setGeoPushStatus(new GeoPushNotificationStatus(now,
                    list));
        }
    }

    /**
     * Fills both templates, then posts under an id taken from the clock, so successive pushes
     * stack instead of replacing each other. On Android O and later it creates or updates the
     * high-importance channel "0" first, setting the message text as the channel description;
     * older versions use the builder without a channel.
     */
    public void showNotification(String title, String message, Place place) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name = fillTemplate(title, place);
            String text = fillTemplate(message, place);

            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            String CHANNEL_ONE_ID = "0";
            String CHANNEL_ONE_NAME = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription(text);
            notificationChannel.enableVibration(true);


            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                    CHANNEL_ONE_ID);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The PendingIntent request code also comes from the clock, so each notification gets
            // its own PendingIntent to MainActivity.
            notificationBuilder.setContentTitle(name)
                    .setSmallIcon(R.drawable.ic_credit_card)
                    .setAutoCancel(true)
                    .setContentText(text)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                            (int) System.currentTimeMillis(),
                            notificationIntent, 0));

            Notification notification = notificationBuilder.build();
            // The millisecond clock is cast to int, so pushes made at different milliseconds get
            // different ids.
            int n_id = (int) System.currentTimeMillis();
            notificationManager.notify(n_id, notification);

        } else {
            String name = fillTemplate(title, place);
            String text = fillTemplate(message, place);

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification before Android O
            // share one PendingIntent.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            Notification n = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_credit_card)
                    .setColor(Color.TRANSPARENT)
                    .setAutoCancel(true)
                    .setContentTitle(name)
                    .setContentText(text)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pIntent)
                    .build();

            int n_id = (int) System.currentTimeMillis();
            notificationManager.notify(n_id, n);
        }
    }


    /**
     * Replaces the placeholder tokens literally. Place tokens are replaced only when a place is
     * given, while the name and balance tokens are always replaced. $distance becomes the metre
     * value that findNearestPlace stored, printed with String.valueOf.
     */
    private String fillTemplate(String template, Place place) {
        String result = template;
        if (place != null) {
            result = result.replace("$retail_point_name", place.getTitle());
            result = result.replace("$retail_point_address", place.getAddressText());
            result = result.replace("$distance", String.valueOf(place.getDistance()));
        }
        result = result.replace("$first_name", App.getContainer().getGeoPushUC().getCardFirstName());
        result = result.replace("$last_name", App.getContainer().getGeoPushUC().getCardLastName());
        result = result.replace("$balance", App.getContainer().getGeoPushUC().getAmountText());

        return result;
    }


    /**
     * Returns null when location permission or the location is missing. Otherwise it computes the
     * great-circle distance in metres to every nearby place and keeps the closest place lying
     * strictly inside its own push radius. Example: a place at 80 m with radius 100 and one at 50
     * m with radius 40 give the first, because the second is outside its radius.
     */
    private Place findNearestPlace(Location location) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return null;
        }

        if (location == null) {
            return null;
        }

        LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
        Place res = null;
        // The start value is larger than any distance on Earth, and the res == null test also
        // admits the first place that fits.
        double minDist = Float.MAX_VALUE;

        List<Place> list = App.getContainer().getGeoPushUC().getNearbyPlaces();
        for (Place place : list) {
            double distance = SphericalUtil.computeDistanceBetween(pos,
                    new LatLng(place.getLat(), place.getLng()));
            // Distance is stored on every place, including places not chosen, and fillTemplate
            // reads it for $distance.
            place.setDistance(distance);
            //if place's distance smaller then distance we have
            if (res == null || distance < minDist) {
                //if place's distance smaller then radius of this place
                if (distance < place.getPushRadius()) {
                    minDist = distance;
                    res = place;
                }
            }
        }
        return res;
    }
}
