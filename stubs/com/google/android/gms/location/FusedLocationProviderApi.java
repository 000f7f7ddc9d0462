// Stand-in for Google Play services, written for BaixadaTaxi: the fused location API over the framework's
// LocationManager (GPS provider) of the client's context; without the permission it gives nothing.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Location getLastLocation(GoogleApiClient client) {
        try {
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        // A second request for the same listener is ignored here. Play services instead replaces
        // the earlier request.
        if (registered.containsKey(listener)) return;
        android.location.LocationListener forward = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        try {
            // Only the interval is used; the request's priority and other settings are ignored,
            // unlike Play services.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                    forward, Looper.getMainLooper());
            registered.put(listener, forward);
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no GPS provider: no updates
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) manager(client).removeUpdates(forward);
    }
}
