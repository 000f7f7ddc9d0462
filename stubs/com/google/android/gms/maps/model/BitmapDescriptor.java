// Stand-in for Google Play services (maps), written for BaixadaTaxi: a marker icon, kept as its resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
