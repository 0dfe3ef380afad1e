// Stand-in for Google Play services' ConnectionResult: the result code the app compares
// GoogleApiAvailability's answer with.
package com.google.android.gms.common;

public class ConnectionResult {
    /** Play services are present and usable. */
    public static final int SUCCESS = 0;
}
