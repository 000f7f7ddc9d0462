// Stand-in for Google Play services (maps), written for BaixadaTaxi: a marker held in its map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> heldBy;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(List<Marker> heldBy, MarkerOptions options) {
        this.heldBy = heldBy;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public void remove() {
        heldBy.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }
}
