/*
 * Keeps the last user location in its own preferences file together with the time it was saved.
 * load rebuilds the location only while that save is recent, and otherwise returns null so the
 * caller must get a fresh fix.
 */
package com.zalderia.staff.database.location;

import android.content.Context;

import com.zalderia.staff.helpers.prefs.NamedPreferences;
import com.zalderia.staff.models.UserLocation;

public class LocationCache {
    private NamedPreferences storage;

    private final String lastUpdatedKey = "LAST_UPDATED_KEY";
    private final String latKey = "LAT_KEY";
    private final String lngKey = "LNG_KEY";

    public LocationCache(Context context) {
        storage = new NamedPreferences(context, "last_location_storage");
    }

    public void save(UserLocation location) {
        storage.writeDouble(latKey, location.getLat());
        storage.writeDouble(lngKey, location.getLng());
        storage.writeLong(lastUpdatedKey, System.currentTimeMillis());
    }

    public UserLocation load() {
        // No timestamp means nothing was ever saved, so there is no location to return.
        if (!storage.hasKey(lastUpdatedKey))
            return null;

        long lastUpdated = storage.readLong(lastUpdatedKey);
        // A negative difference means the clock moved back since the save. A difference of 720000
        // ms (twelve minutes) also fails the check below.
        long diff = System.currentTimeMillis() - lastUpdated;

        // cached location is valid for ten minutes
        if (diff < 0 || diff > 600000L)
            return null;

        return new UserLocation(storage.readDouble(latKey), storage.readDouble(lngKey));
    }
}
