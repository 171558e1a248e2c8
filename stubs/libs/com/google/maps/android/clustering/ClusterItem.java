// Stand-in for android-maps-utils' ClusterItem (the library needs the Google Maps renderer, which can't be had here).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** An item that a ClusterManager places on the map. */
public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
