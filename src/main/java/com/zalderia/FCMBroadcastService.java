/*
 * Receives Firebase Cloud Messaging data messages and fans each one out three ways. It posts a
 * BalanceEvent on the shared main-thread bus, shows a system notification when the message text is
 * non-empty, and updates the balance through the container's CardUseCase when a balance value is
 * present. On Android 8.0 and later, the notification path creates a channel once per service
 * instance. It uses the current time as both notification id and PendingIntent request code, so
 * each message gets its own entry that opens MainActivity.
 */
package com.zalderia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalderia.bmstest.R;
import com.zalderia.events.BalanceEvent;
import com.zalderia.events.BusProvider;
import com.zalderia.ui.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMBroadcastService extends FirebaseMessagingService {

    /**
     * Cached after the first notification on API 26+, so the channel is created and registered at
     * most once per service instance.
     */
    private NotificationChannel notificationChannel;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read; any notification payload of the message is not used here.
        Map<String, String> data = remoteMessage.getData();
        Log.i("FCM - mes", data.toString());
        handleDataMessage(data);
    }

    private void handleDataMessage(Map<String,String> data) {

        // Absent keys leave balance, amount and pushId null, and message is null when its key is
        // missing; the event is still posted with those nulls.
        String bal = null;
        String amount;
        if(data.containsKey("balance")){
            bal = String.valueOf(data.get("balance"));
        }
        amount = data.containsKey("amount") ? String.valueOf(data.get("amount")) : null;

        String msg = data.get("message");
        // A present pushId must parse as an int: "42" becomes 42, while a non-numeric value throws
        // NumberFormatException before anything is posted.
        Integer pushId = data.containsKey("pushId") ? Integer.valueOf(data.get("pushId")) : null;

        // Posted before the notification and balance update, so subscribers receive the raw
        // strings even if parsing the balance below throws.
        BusProvider.getBus().post(new BalanceEvent(bal, amount, msg, pushId));
        if (msg != null && !msg.isEmpty()) {
            showNotification(msg);
        }
        if (bal != null) {
            // The balance string is parsed as a float, for example "125.50" becomes 125.5f; a
            // non-numeric balance throws NumberFormatException.
            App.getContainer().getCardUseCase().updateBalance(Float.parseFloat(bal));
        }

    }

    private void showNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later need a channel for every notification, so this branch registers
        // channel "0" before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("0", getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);
                // The description comes from whichever message first created the channel and is
                // not changed for later messages.
                notificationChannel.setDescription(message);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new
                    NotificationCompat.Builder(this, "0");
            // setFlags replaces the CLEAR_TOP added above with SINGLE_TOP plus CLEAR_TOP, so an
            // existing MainActivity on top receives the intent instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is the current time cast to int, which keeps only the low 32 bits:
            // 4294967297 ms becomes 1. A new value per millisecond keeps each PendingIntent
            // separate.
            final PendingIntent activity = PendingIntent.getActivity(
                    getApplicationContext(), (int) System.currentTimeMillis(), intent, 0);
            builder.setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_credit_card)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setContentText(message)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(activity);
            Notification notification = builder.build();
            // The same truncated time as the id gives each message its own notification instead of
            // replacing the previous one.
            notificationManager.notify((int) System.currentTimeMillis(), notification);
        } else {
            // Before Android 8.0 no channel is needed, and this intent carries no flags.
            Intent intent = new Intent(this, MainActivity.class);
            NotificationCompat.Builder b = new NotificationCompat.Builder(this);
            b.setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_credit_card)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setContentText(message)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intent, 0));
            notificationManager.notify((int) System.currentTimeMillis(), b.build());
        }
    }
}
