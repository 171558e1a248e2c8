// Stand-in for android-maps-utils' StaticCluster (the library needs the Google Maps renderer, which can't be had here).
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A cluster at a fixed position. */
public class StaticCluster<T extends ClusterItem> implements Cluster<T> {
    /**
     * There is no equals or hashCode here, so clusters compare by identity; the library's
     * StaticCluster compares them by centre and items.
     */
    private final LatLng center;
    private final List<T> items = new ArrayList<>();

    public StaticCluster(LatLng center) {
        this.center = center;
    }

    public boolean add(T item) {
        return items.add(item);
    }

    @Override
    public LatLng getPosition() {
        return center;
    }

    @Override
    public Collection<T> getItems() {
        return items;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public String toString() {
        return "StaticCluster{center=" + center + ", items=" + items.size() + "}";
    }
}
