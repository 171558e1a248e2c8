/*
 * Wraps one private SharedPreferences file, chosen by name at construction, as a typed key-value
 * store. Every call opens that file by name, and every write uses apply, which updates memory at
 * once and saves to disk in the background. Doubles are stored as the raw bits of a long, and
 * integer lists as one dash-joined string, so each must be read back with the matching read
 * method.
 */
package com.zalderia.staff.helpers.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NamedPreferences extends PreferencesHelper
{
  private final Context context;
  private final String prefsName;

  public NamedPreferences(Context context, String prefsName)
  {
    this.context = context;
    this.prefsName = prefsName;
  }

  public String readString(String key)
  {
    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    return preferences.getString(key, null);
  }

  public void writeString(String key, String value)
  {
    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, value);
    editor.apply();
  }

  public long readLong(String key)
  {
    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    // A missing key reads as -1, which a caller cannot tell apart from a stored -1 without calling
    // hasKey.
    return preferences.getLong(key, -1);
  }

  public void writeLong(String key, long value)
  {
    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  public double readDouble(String key)
  {
    // A missing key yields the bits of -1, so callers check hasKey first, as LocationCache does.
    return Double.longBitsToDouble(readLong(key));
  }

  public void writeDouble(String key, double value)
  {
    // SharedPreferences has no double type. Keeping the raw bits in a long loses no precision,
    // unlike putFloat.
    writeLong(key, Double.doubleToRawLongBits(value));
  }

  public boolean readBoolean(String key)
  {
    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    return preferences.getBoolean(key, false);
  }

  public void writeBoolean(String key, boolean value)
  {
    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  public List<Integer> readIntList(String key)
  {
    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    String stored = preferences.getString(key, null);
    // Null means the key was never written. An empty string is how an empty list was written.
    if (stored == null)
      return null;
    if (stored.isEmpty())
      return new ArrayList<>();
    // For example, 4-null-7 splits into 4, null and 7.
    String[] parts = stored.split("-");

    List<Integer> result = new ArrayList<>(parts.length);
    for (String part : parts) {
      if (part.equals("null")) {
        result.add(null);
      } else {
        result.add(Integer.parseInt(part));
      }
    }

    return result;
  }

  public void writeIntList(String key, List<Integer> list)
  {
    List<String> stringList = new ArrayList<>(list.size());
    for (Integer i : list) {
      if (i == null) {
        stringList.add("null");
      } else {
        stringList.add(i.toString());
      }
    }
    // An empty list joins to the empty string, which readIntList turns back into an empty list.
    String joined = TextUtils.join("-", stringList);

    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, joined);
    editor.apply();
  }

  public boolean hasKey(String key)
  {
    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    return preferences.contains(key);
  }
}
