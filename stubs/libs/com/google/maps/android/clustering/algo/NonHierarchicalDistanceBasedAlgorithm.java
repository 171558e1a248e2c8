// Stand-in for android-maps-utils' NonHierarchicalDistanceBasedAlgorithm (the library needs the Google Maps renderer, which can't be had here).
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Takes each item not yet clustered, in the order added, as the centre of a new cluster and puts in
 * it every other unclustered item within 100 dp on screen (along either axis) at the zoom asked for.
 */
public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> implements Algorithm<T> {
    private static final double MAX_DISTANCE_DP = 100;

    private final List<T> items = new ArrayList<>();

    @Override
    public synchronized void addItem(T item) {
        items.add(item);
    }

    @Override
    public synchronized Collection<T> getItems() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    @Override
    public synchronized Set<? extends Cluster<T>> getClusters(double zoom) {
        // positions as fractions of the world's width, where one dp is 1 / (256 * 2^zoom)
        double span = MAX_DISTANCE_DP / (256 * Math.pow(2, Math.floor(zoom)));
        int count = items.size();
        double[] x = new double[count];
        double[] y = new double[count];
        for (int i = 0; i < count; i++) {
            LatLng position = items.get(i).getPosition();
            double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(position.latitude))));
            x[i] = (position.longitude + 180) / 360;
            y[i] = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }
        boolean[] taken = new boolean[count];
        Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            if (taken[i]) {
                continue;
            }
            StaticCluster<T> cluster = new StaticCluster<>(items.get(i).getPosition());
            for (int j = i; j < count; j++) {
                // An item already taken stays in its first cluster in this stub; the library moves
                // it to a later cluster whose centre is nearer.
                if (!taken[j] && Math.abs(x[j] - x[i]) <= span && Math.abs(y[j] - y[i]) <= span) {
                    taken[j] = true;
                    cluster.add(items.get(j));
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }
}
