// Stand-in for Google Play services, written for BaixadaTaxi: the result a failed connection reports.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
