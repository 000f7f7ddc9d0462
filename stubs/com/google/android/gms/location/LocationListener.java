// Stand-in for Google Play services, written for BaixadaTaxi: receives the fused location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
