// Stand-in for Google Play services (maps), written for BaixadaTaxi: options nothing renders.
package com.google.android.gms.maps;

public class GoogleMapOptions {

    private boolean zOrderOnTop;

    public GoogleMapOptions zOrderOnTop(boolean onTop) {
        zOrderOnTop = onTop;
        return this;
    }
}
