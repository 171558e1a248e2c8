/*
 * Stores app settings in a private SharedPreferences file named after the app package. It also
 * reads server parameters from a JSON config kept under SettingsKeys.serverConfig. getConfigValue
 * loads that JSON once per instance and walks a slash-separated path into it, so ParamKeys values
 * address nested fields while SettingsKeys values are plain preference names.
 */
package com.zalderia.staff.helpers.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesHelper
{
  /**
   * Raw server config JSON, loaded on the first getConfigValue call and kept for the life of this
   * instance.
   */
  private String cachedConfig = null;
  private SharedPreferences prefs = null;

  /**
   * Leaves prefs null; only the Context constructor opens the storage that the methods below read.
   */
  public PreferencesHelper()
  {
  }

  public PreferencesHelper(Context context)
  {
    prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
  }

  public String getConfigValue(Context context, String key, String defaultValue)
  {
    // Because the string is cached, this instance does not see a later putString2 of serverConfig.
    if (cachedConfig == null)
      cachedConfig = getString2(SettingsKeys.serverConfig, null);
    if (cachedConfig == null)
      return defaultValue;

    try {
      JSONObject obj = new JSONObject(cachedConfig);
      // key is a slash-separated path inside the stored server config
      String[] path = key.split("/");

      // A single-segment key is read directly from the top level of the config.
      if (path.length == 1)
        return obj.getString(path[0]);
      JSONObject current = obj.getJSONObject(path[0]);
      // For params/apiAddress, path[0] opens the params object, and at i=1, the last segment,
      // apiAddress is returned as a string.
      for (int i=1; i < path.length; i++) {
        if (i == path.length - 1)
          return current.getString(path[i]);
        current = current.getJSONObject(path[i]);
      }
    } catch (JSONException ignored) {
    }

    // Reached when a segment is missing or is not an object, since that throws a JSONException,
    // which is caught above.
    return defaultValue;
  }

  public void putString2(String key, String value)
  {
    prefs.edit().putString(key, value).apply();
  }

  public String getString2(String key, String defaultValue)
  {
    return prefs.getString(key, defaultValue);
  }

  public void putBoolean2(String key, boolean value)
  {
    prefs.edit().putBoolean(key, value).apply();
  }

  public boolean getBoolean2(String key, boolean defaultValue)
  {
    return prefs.getBoolean(key, defaultValue);
  }

  public void putInt2(String key, int value)
  {
    prefs.edit().putInt(key, value).apply();
  }

  public int getInt(String key, int defaultValue)
  {
    return prefs.getInt(key, defaultValue);
  }

  public long getLong2(String key, long defaultValue)
  {
    return prefs.getLong(key, defaultValue);
  }

  public void putLong2(String key, long value)
  {
    prefs.edit().putLong(key, value).apply();
  }

  public boolean contains(String key)
  {
    return prefs.contains(key);
  }

  /**
   * Names of entries in the package-named preferences file, used with the get and put methods
   * above.
   */
  public static class SettingsKeys
  {
    public static String firstStart = "firstStart";
    public static String drawableTimeUpdate = "drawableTimeUpdate";
    public static String lastUpdateTime = "lastUpdateTime";
    public static String lastUpdateVersion = "lastUpdateVersion";
    public static String serverConfig = "serverConfig";
    public static String settingsName = "settingsName";
    public static String settingsRgb = "settingsRgb";
    public static String isImagesLoaded = "isImagesLoaded";
    public static String isPushRegSent = "isPushRegSent";
    public static String pushCode = "pushCode";
    public static String registrationPhone = "registrationPhone";
    public static String registrationPassword = "registrationPassword";
    public static String testModeServer = "testModeServer";
    public static String lastTimeNewsUpdated = "lastTimeNewsUpdated";
    public static String lastTimePlacesUpdated = "lastTimePlacesUpdated";
    public static String lastTimeUpdate_= "lastTimeUpdate_";
    public static String lastEpayOperation = "lastEpayOperation";
    public static String buildCheck = "buildCheck";
    public static String oldCreditional = "oldCreditional";
    public static String inviter = "inviter";
  }

  /**
   * Paths into the server config for getConfigValue; the first group sits under params.
   */
  public static class ParamKeys
  {
    public static String defaultGeoCoordinates = "params/defaultGeoCoordinates";
    public static String apiAddress = "params/apiAddress";
    public static String barcodePrefix = "params/barcodePrefix";
    public static String barcodePrefixFallback = "params/barcodePrefix";
    public static String geoPushParams = "params/geoPushParams";

    /**
     * These keys have no params/ prefix, so getConfigValue on its own would read them at the top
     * level of the config.
     */
    public static String geoPushLocationUpdateInterval = "geoPushLocationUpdateInterval";
    public static String geoPushTitle = "geoPushTitle";
    public static String geoPushText = "geoPushText";
    public static String geoPushTextNotAuthorized = "geoPushTextNotAuthozired";
    public static String geoPushSilentTimeout = "geoPushSilentTimeout";
    public static String geoPushMaxPerDay = "geoPushMaxPerDay";
  }
}
