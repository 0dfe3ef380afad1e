// Stand-in helper (not part of the Maps SDK): Web-Mercator arithmetic for the GoogleMap stand-in.
// At zoom z the world is 256 * 2^z dp wide and high (the SDK's 256 dp tile at zoom 0); x grows to
// the east from -180°, y grows to the south from the top of the world (about 85.05°N).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

final class Mercator {
    static final float ZOOM_MINIMO = 2.0f;
    static final float ZOOM_MAXIMO = 21.0f;

    private Mercator() {
    }

    /** Width of the world in dp at the given zoom. */
    static double tamanoMundo(double zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    /** x of a longitude as a fraction of the world width (0 at -180°, 1 at +180°). */
    static double x(double longitud) {
        return (longitud + 180.0) / 360.0;
    }

    /** y of a latitude as a fraction of the world height (0 at the top, 1 at the bottom). */
    static double y(double latitud) {
        double seno = Math.sin(Math.toRadians(latitud));
        seno = Math.max(-0.9999, Math.min(0.9999, seno));
        double y = 0.5 - Math.log((1.0 + seno) / (1.0 - seno)) / (4.0 * Math.PI);
        return Math.max(0.0, Math.min(1.0, y));
    }

    static double longitud(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitud(double y) {
        double yAcotada = Math.max(0.0, Math.min(1.0, y));
        return Math.toDegrees(2.0 * Math.atan(Math.exp((0.5 - yAcotada) * 2.0 * Math.PI)) - Math.PI / 2.0);
    }

    static LatLng punto(double x, double y) {
        return new LatLng(latitud(y), longitud(x));
    }

    static float acotarZoom(float zoom) {
        if (Float.isNaN(zoom))
            return ZOOM_MINIMO;
        return Math.max(ZOOM_MINIMO, Math.min(ZOOM_MAXIMO, zoom));
    }
}
