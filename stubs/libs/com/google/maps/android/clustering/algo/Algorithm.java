// Stand-in for android-maps-utils' clustering Algorithm (the library needs the Google Maps renderer, which can't be had here).
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;
import java.util.Set;

/** Keeps the items and groups them into clusters for a zoom level. */
public interface Algorithm<T extends ClusterItem> {

    /**
     * In this stub only adding is declared; the library's interface also has addItems, removeItem
     * and clearItems.
     */
    void addItem(T item);

    Collection<T> getItems();

    Set<? extends Cluster<T>> getClusters(double zoom);
}
