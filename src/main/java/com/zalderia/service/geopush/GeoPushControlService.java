/*
 * Keeps a foreground service running that registers for periodic, low-power, coarse location
 * updates while geo push is enabled, and delivers each update to GeoPushListenerService through a
 * PendingIntent. updateService is the entry point: it starts the service, as a foreground service
 * on Android O and later, when the use case reports geo push enabled, and stops it otherwise.
 * onCreate posts the required foreground notification and reads the retry interval. onStartCommand
 * checks location permission and providers before registering, and onDestroy removes the
 * registration using an equal PendingIntent.
 */
package com.zalderia.service.geopush;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.zalderia.App;
import com.zalderia.bmstest.R;

public class GeoPushControlService extends Service {


    private String notificationTitle;
    /**
     * Minimum time between location updates in milliseconds, derived from the retry interval in
     * minutes; for example, 15 minutes gives 900000.
     */
    private int intervalMs;

    public static void updateService(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later, a missing FOREGROUND_SERVICE permission returns before
            // either the start or the stop branch runs.
            if (ActivityCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.FOREGROUND_SERVICE )
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        if (App.getContainer().getGeoPushUC().isGeoPushEnabled()) {
            Intent i = new Intent(context, GeoPushControlService.class);

            // startForegroundService obliges the service to call startForeground shortly
            // afterwards, which onCreate does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            } else {
                context.startService(i);
            }
        }else{
            Intent i = new Intent(context, GeoPushControlService.class);
            context.stopService(i);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationTitle = this.getString(R.string.geo_push_service_notification);
        // Read once per service instance, so a changed interval applies only after the service is
        // created again; repeated onStartCommand calls reuse this value.
        intervalMs = App.getContainer().getGeoPushUC().getRetryIntervalMinutes()*60000;

        // Before Android O there are no channels, and the compat builder ignores this empty
        // channel id.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "geo_push_control_service";
            // IMPORTANCE_MIN keeps the required foreground notification as quiet as allowed; the
            // system refuses it on a channel with IMPORTANCE_NONE.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Geo Push Background Service",
                    NotificationManager.IMPORTANCE_MIN);
            channel.setLightColor(Color.WHITE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_credit_card)
                .setColor(Color.TRANSPARENT)
                .setContentTitle(notificationTitle)
                .build();

        // Id 10 identifies the foreground notification; startForeground requires a nonzero id.
        startForeground(10, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // truck another time check and if can't stop self and return back
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION ) !=
        PackageManager.PERMISSION_GRANTED ) {

            // With neither fine nor coarse location permission, the service stops itself instead
            // of registering for updates.
            stopSelf();
            return START_REDELIVER_INTENT;
        }

        // With both GPS and network providers off there is nothing to listen to, so the service
        // stops; LocationProviderChangedReceiver calls updateService again when providers change.
        if (locationManager != null
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            stopSelf();
            return START_REDELIVER_INTENT;
        }
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        if (locationManager != null) {
            // A minimum distance of 0 leaves the time interval as the only throttle; because the
            // PendingIntent is equal on every start, a later start updates the same registration.
            locationManager.requestLocationUpdates(intervalMs, 0, criteria, createLocationIntent());
        }

        return START_REDELIVER_INTENT;
    }


    @Override
    public void onDestroy() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // removeUpdates matches the registration by an equal PendingIntent, so rebuilding it with
        // the same target and request code finds the earlier one.
        if (locationManager != null)
            locationManager.removeUpdates(createLocationIntent());
        super.onDestroy();
    }

    /**
     * Builds the PendingIntent that starts GeoPushListenerService with each location fix; the same
     * target and request code 0 make every call produce a matching PendingIntent.
     */
    private PendingIntent createLocationIntent() {

        Intent i = new Intent(this, GeoPushListenerService.class);
        return PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }
}
