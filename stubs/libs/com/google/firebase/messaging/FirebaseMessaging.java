// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the push service can't be had here): keeps its auto-init setting.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private volatile boolean autoInitEnabled = true;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        // Only kept in memory; Firebase persists it across restarts.
        autoInitEnabled = enabled;
    }
}
