// Stand-in for android-maps-utils' ClusterRenderer (the library needs the Google Maps renderer, which can't be had here).
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

/** Shows a ClusterManager's clusters as markers and tells which cluster or item a marker shows. */
public interface ClusterRenderer<T extends ClusterItem> {

    /** Replaces the markers shown with ones for these clusters. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** The cluster the marker shows, or null. */
    Cluster<T> getCluster(Marker marker);

    /** The item the marker shows, or null. */
    T getClusterItem(Marker marker);

    /** Called when the ClusterManager starts using this renderer. */
    void onAdd();

    /** Called when the ClusterManager stops using this renderer: its markers go. */
    void onRemove();
}
