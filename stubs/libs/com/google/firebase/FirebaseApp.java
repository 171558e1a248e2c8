// Stand-in for Firebase's FirebaseApp (Firebase is served from no registry here, and its services can't be had): holds the app context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Makes the default app for the application of the context (a new one when the application changed). */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Reads no options and never returns null, unlike Firebase, which returns null when
        // resources hold no default options.
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    /** The default app; throws IllegalStateException before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
