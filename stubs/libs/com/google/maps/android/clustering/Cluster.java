// Stand-in for android-maps-utils' Cluster (the library needs the Google Maps renderer, which can't be had here).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/** Items close together at the current zoom, shown as one marker. */
public interface Cluster<T extends ClusterItem> {

    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
