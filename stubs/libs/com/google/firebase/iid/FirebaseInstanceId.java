// Stand-in for Firebase's FirebaseInstanceId (the push service can't be had here): a random token made once per install and kept.
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFERENCES = "com.google.firebase.iid.stand-in";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The instance of the default FirebaseApp; throws IllegalStateException before FirebaseApp.initializeApp. */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * The install's token. The first call makes it, keeps it in the app's preferences and starts the
     * app's services for "com.google.firebase.INSTANCE_ID_EVENT" so they see onTokenRefresh.
     */
    public String getToken() {
        // Makes the token at once and never returns null, unlike Firebase, whose getToken returns
        // null until the token is fetched from the server in the background.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token;
        synchronized (FirebaseInstanceId.class) {
            token = preferences.getString(KEY_TOKEN, null);
            if (token != null) {
                return token;
            }
            token = randomPart(8) + ":" + randomPart(105);
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        notifyTokenRefresh();
        return token;
    }

    private static String randomPart(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private void notifyTokenRefresh() {
        Intent action = new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName());
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(action, 0)) {
            try {
                context.startService(new Intent(action).setComponent(
                        new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name)));
            } catch (RuntimeException e) {
                // e.g. background start limits; the token is still kept
                Log.w("FirebaseInstanceId", "Could not start " + service.serviceInfo.name, e);
            }
        }
    }
}
