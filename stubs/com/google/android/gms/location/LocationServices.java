// Stand-in for Google Play services, written for BaixadaTaxi: the fused location API, handed on to the
// framework's LocationManager (GPS provider).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
