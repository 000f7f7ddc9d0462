// Stand-in for Google Play services (maps), written for BaixadaTaxi.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
