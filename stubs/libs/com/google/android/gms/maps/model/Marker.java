// Stand-in for Google Maps' Marker (Google Maps is a renderer that can't be had here): a marker on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Collection<Marker> owner;
    private final View view;

    /** Made by GoogleMap.addMarker: owner is the map's marker list, view the map view to redraw. */
    public Marker(MarkerOptions options, Collection<Marker> owner, View view) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position given for the marker");
        }
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.owner = owner;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The image the stand-in map draws; null for its default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Takes the marker off its map. */
    public void remove() {
        if (owner.remove(this) && view != null) {
            view.invalidate();
        }
    }
}
