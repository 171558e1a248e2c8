/*
 * Sets up the process-wide application object. onCreate stores the single instance in a static
 * field, builds the AppContainer that holds shared services, and then starts crash reporting,
 * Firebase, the geo-push service, messaging auto-init and the VK SDK. The static helpers read that
 * instance, so they work only after onCreate has run. createApi and isSessionValid combine the
 * stored credentials with the container's server config. clearUserData resets the preferences and
 * reruns the database upgrade.
 */
package com.zalderia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.zalderia.service.geopush.GeoPushControlService;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.api.tools.UserCredentials;
import com.zalderia.staff.database.DatabaseHelper;
import com.zalderia.staff.helpers.ResultCallback;
import com.zalderia.staff.helpers.StringUtils;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;

public class App extends Application{

    /**
     * Set once in onCreate and never cleared; the other static accessors dereference it, so
     * calling them before onCreate throws NullPointerException.
     */
    private static App instance;
    private FirebaseAnalytics analytics;
    private AppContainer container;

    public static AppContainer getContainer() {
        return instance.container;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static App getInstance() { return instance; }

    /**
     * Builds an API client from the given credentials and the container's StatusInfo server
     * settings.
     */
    @Deprecated
    public static APIClient.API createApi(UserCredentials credentials) {
        return APIClient.createApi(App.getInstance(), credentials, getContainer().getServerConfig());
    }
    /**
     * The session counts as valid when the credentials APIClient has stored carry a token that
     * isNullOrEmpty rejects; the credentials are reloaded on every call rather than cached.
     */
    public static boolean isSessionValid(){
        return !StringUtils.isNullOrEmpty(APIClient.loadCredentials(getAppContext()).getToken());
    }
    /**
     * Same as createApi, but results are also routed through the given ResultCallback.
     */
    @Deprecated
    public static APIClient.API createApiWithOptions(UserCredentials credentials, ResultCallback handler) {
        return APIClient.createApiWithHandler(App.getInstance(), credentials, getContainer().getServerConfig(), handler);
    }

    /**
     * Relaunches the package's launcher activity with CLEAR_TOP, so activities above an existing
     * instance of it are removed; the process itself keeps running.
     */
    public static void restartApp() {
        Intent mStartActivity = App.getAppContext().getPackageManager().getLaunchIntentForPackage(App.getAppContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        App.getAppContext().startActivity(mStartActivity);
    }
    /**
     * Overwrites each login-related preference with an empty, false, zero or -1 value, including
     * the push registration flag and code, so FCMInstanceIDService sends the token again on its
     * next refresh once a session exists.
     */
    public static void clearUserData() {
        App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.registrationPhone, "");
        App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.registrationPassword, "");
        App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.buildCheck, "");
        App.getContainer().getPreferences().putInt2(PreferencesHelper.SettingsKeys.lastUpdateVersion, -1);
        App.getContainer().getPreferences().putBoolean2(PreferencesHelper.SettingsKeys.oldCreditional, false);
        App.getContainer().getPreferences().putLong2(PreferencesHelper.SettingsKeys.drawableTimeUpdate, 0);
        App.getContainer().getPreferences().putBoolean2(PreferencesHelper.SettingsKeys.isImagesLoaded, false);
        App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.pushCode, "");
        App.getContainer().getPreferences().putBoolean2(PreferencesHelper.SettingsKeys.isPushRegSent, false);
        // Runs the helper's onUpgrade from version 1 to 20 on the writable database, so whatever
        // that upgrade path does to the tables happens as part of clearing user data.
        DatabaseHelper dh = new DatabaseHelper(App.getAppContext());
        dh.onUpgrade(dh.getWritableDatabase(), 1, 20);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs right after the base context is attached, before classes from
        // secondary dex files are needed.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        Log.i("App", "*************" + getPackageName() + " started***********");
        super.onCreate();
        // Below API 21 there is no native vector drawable support, so AppCompat is allowed to
        // inflate vectors from resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        // instance is assigned before the container and SDKs start, so App.getInstance works from
        // here on; App.getContainer still returns null until the next line finishes.
        instance = this;
        container = new AppContainer(this);
        // disabled(false) keeps Crashlytics reporting on; the core must be built before
        // Fabric.with registers the kit.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
        .disabled(false)
        .build();
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());
        // Initializes the default FirebaseApp before the messaging and analytics calls below,
        // which need it.
        FirebaseApp.initializeApp(this);
        GeoPushControlService.updateService(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        VKSdk.initialize(this);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops GeoPushControlService by explicit intent when onTerminate is called.
        stopService(new Intent(this, GeoPushControlService.class));
    }


}
