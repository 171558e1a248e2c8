// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the push service can't be had here): messages come in start intents.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A host delivers a push by starting the service with an intent (action
 * "com.google.firebase.MESSAGING_EVENT" or an explicit component) whose extras are the message:
 * "from" is the sender and every other extra a data entry, as {@link RemoteMessage#RemoteMessage(android.os.Bundle)}
 * reads them. onMessageReceived runs on the thread that runs onStartCommand (the main thread).
 */
public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // Firebase instead calls onMessageReceived on a background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
