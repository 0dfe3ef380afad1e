// Stand-in for Google Play services' location LocationListener: the callback the map screens
// implement; they feed it the device's last known fix from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
