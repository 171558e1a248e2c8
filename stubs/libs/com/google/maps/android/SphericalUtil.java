// Stand-in for android-maps-utils' SphericalUtil (its library needs the Google Maps renderer, which can't be had here).
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public class SphericalUtil {
    private static final double EARTH_RADIUS = 6371009;

    /** Great-circle distance in metres (haversine). */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
