// Stand-in for Google Maps SDK's CameraUpdate: a change of camera that GoogleMap.moveCamera or
// animateCamera applies to the current camera and the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Cambio {
        /** The camera after this update, from the current one and the map view's size in px. */
        CameraPosition aplicar(CameraPosition actual, int anchoPx, int altoPx, float densidad);
    }

    private final Cambio cambio;

    CameraUpdate(Cambio cambio) {
        this.cambio = cambio;
    }

    CameraPosition aplicar(CameraPosition actual, int anchoPx, int altoPx, float densidad) {
        return cambio.aplicar(actual, anchoPx, altoPx, densidad);
    }
}
