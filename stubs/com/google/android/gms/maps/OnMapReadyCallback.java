// Stand-in for Google Maps SDK's OnMapReadyCallback: SupportMapFragment.getMapAsync hands the
// GoogleMap stand-in to it on the main looper.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
