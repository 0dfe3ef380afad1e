// Stand-in for Google Maps SDK's BitmapDescriptor: names the image of a marker (a drawable
// resource); nothing draws it, a test reads it back through getResourceId().
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource this descriptor was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
