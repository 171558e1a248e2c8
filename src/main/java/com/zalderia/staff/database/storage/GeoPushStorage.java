/*
 * Persists geo-push settings and the last notification status in the "last_location_storage"
 * preferences through NamedPreferences. The two flags read as false until they are written. The
 * status is stored as a formatted date plus an integer list of places pushed today, guarded by a
 * marker key, so loadStatus returns null before the first saveStatus. Every method is synchronized
 * on the instance, so calls through one storage object do not interleave.
 */
package com.zalderia.staff.database.storage;

import android.content.Context;

import com.zalderia.staff.helpers.DateUtils;
import com.zalderia.staff.helpers.prefs.NamedPreferences;
import com.zalderia.staff.models.GeoPushNotificationStatus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GeoPushStorage {
	private NamedPreferences prefs;

	public GeoPushStorage(Context context) {
		prefs = new NamedPreferences(context, "last_location_storage");
	}

	public synchronized void setGeoPushEnabled(boolean geoPushEnabled) {
		prefs.writeBoolean(GEO_PUSH_ENABLED_KEY, geoPushEnabled);
	}

	public synchronized boolean isGeoPushEnabled() {
		// A missing key yields false here without being read, so a fresh install reports geo-push
		// as disabled.
		return prefs.hasKey(GEO_PUSH_ENABLED_KEY) && prefs.readBoolean(GEO_PUSH_ENABLED_KEY);
	}

	public synchronized void setAskedAboutGeoPushOnce(boolean askedAboutGeoPushOnce) {
		prefs.writeBoolean(USER_WAS_ASKED_ABOUT_GEO_PUSH_ONCE_KEY, askedAboutGeoPushOnce);
	}

	public synchronized boolean isAskedAboutGeoPushOnce() {
		return prefs.hasKey(USER_WAS_ASKED_ABOUT_GEO_PUSH_ONCE_KEY) && prefs.readBoolean(USER_WAS_ASKED_ABOUT_GEO_PUSH_ONCE_KEY);
	}

	public synchronized void saveStatus(GeoPushNotificationStatus status) {
		// The date is written with DateUtils.format and read with DateUtils.parse. The two
		// formats must match or loadStatus throws.
		prefs.writeString(STATUS_LASTNOTIFIED_KEY, DateUtils.format(status.getLastNotified()));
		prefs.writeIntList(STATUS_PLACED_PUSHED_TODAY_KEY, status.getPlacesPushedToday());
		// The marker is written after the two values it guards, and loadStatus checks only this
		// key.
		prefs.writeBoolean(STATUS_KEY, true);
	}

	public synchronized GeoPushNotificationStatus loadStatus() {
		try {
			if (!prefs.hasKey(STATUS_KEY))
				return null;

			List<Integer> tmp = prefs.readIntList(STATUS_PLACED_PUSHED_TODAY_KEY);
			// A status whose list was never stored, or reads back as null, still loads with an
			// empty list.
			if (tmp == null) {
				tmp = new ArrayList<Integer>();
			}

			return new GeoPushNotificationStatus(DateUtils.parse(prefs.readString(STATUS_LASTNOTIFIED_KEY)), tmp);
		} catch (ParseException e) {
			// A stored date that DateUtils.parse rejects surfaces as an unchecked exception rather
			// than as a null status.
			throw new RuntimeException("WTF?", e);
		}
	}

	/** Flag "User enabled GeoPush" */
	private final static String GEO_PUSH_ENABLED_KEY = "GEO_PUSH_ENABLED_KEY";

	/** Flag "User was asked 'Enable Geo-Push?' at least once" */
	private final static String USER_WAS_ASKED_ABOUT_GEO_PUSH_ONCE_KEY = "USER_WAS_ASKED_ABOUT_GEO_PUSH_ONCE_KEY";

	/**
	 * These three keys together hold one saved status; STATUS_KEY is only a presence marker.
	 */
	private static final String STATUS_LASTNOTIFIED_KEY = "STATUS_LASTNOTIFIED_KEY";
	private static final String STATUS_PLACED_PUSHED_TODAY_KEY = "STATUS_PLACED_PUSHED_TODAY_KEY";
	private static final String STATUS_KEY = "STATUS_KEY";
}
