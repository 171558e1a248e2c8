/*
 * Reads values from org.json objects and turns a JSON null or an absent key into either an
 * exception or a Java null.
 */
package com.zalderia.staff.helpers;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

  public static long getLongOrThrow(JSONObject json, String key) throws JSONException
  {
    if (json.isNull(key))
      throw new JSONException("Value is null for key: " + key);
    else
      return json.getLong(key);
  }

  public static String optString(JSONObject json, String key)
  {
    if (json.isNull(key)) {
      // isNull also covers a missing key, so an absent key and an explicit null both give null,
      // not optString's empty string.
      return null;
    }
    return json.optString(key);
  }

  public static String getStringOrThrow(JSONObject json, String key) throws JSONException
  {
    if (json.isNull(key))
      throw new JSONException("Value is null for key: "+key);
    else
      return json.getString(key);
  }
}
