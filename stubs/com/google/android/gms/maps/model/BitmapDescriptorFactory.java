// Stand-in for Google Maps SDK's BitmapDescriptorFactory: makes the BitmapDescriptor of a drawable
// resource for a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
