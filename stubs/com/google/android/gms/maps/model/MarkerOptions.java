// Stand-in for Google Play services (maps), written for BaixadaTaxi: what a new marker shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;

    /**
     * Takes null, while the real class throws IllegalArgumentException.
     */
    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    // nothing is drawn: no info window to show the snippet, no dragging
    public MarkerOptions snippet(String snippet) { return this; }
    public MarkerOptions draggable(boolean draggable) { return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
}
