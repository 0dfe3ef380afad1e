// Stand-in for Google Maps SDK's CameraUpdateFactory: builds the camera changes the app asks for
// (new target, zoom, target and zoom, a whole CameraPosition, or bounds fitted into the map view
// with padding in px, computed in Web-Mercator).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((actual, ancho, alto, densidad) ->
                new CameraPosition(latLng, actual.zoom, actual.tilt, actual.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((actual, ancho, alto, densidad) ->
                new CameraPosition(actual.target, zoom, actual.tilt, actual.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((actual, ancho, alto, densidad) ->
                new CameraPosition(latLng, zoom, actual.tilt, actual.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((actual, ancho, alto, densidad) -> cameraPosition);
    }

    /**
     * The greatest zoom at which the bounds fit into the map view less padding px on every side,
     * centred on the bounds. Like the SDK, it needs a map view that has been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((actual, ancho, alto, densidad) -> {
            if (ancho <= 0 || alto <= 0)
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            double oeste = bounds.southwest.longitude;
            double este = bounds.northeast.longitude;
            double fraccionX = ((este - oeste) % 360.0 + 360.0) % 360.0 / 360.0;
            double yNorte = Mercator.y(bounds.northeast.latitude);
            double ySur = Mercator.y(bounds.southwest.latitude);
            double fraccionY = ySur - yNorte;
            double libreX = (ancho - 2.0 * padding) / densidad;
            double libreY = (alto - 2.0 * padding) / densidad;
            float zoom;
            if (libreX <= 0 || libreY <= 0) {
                zoom = Mercator.ZOOM_MINIMO;
            } else {
                double zoomX = fraccionX > 0 ? log2(libreX / (256.0 * fraccionX)) : Double.POSITIVE_INFINITY;
                double zoomY = fraccionY > 0 ? log2(libreY / (256.0 * fraccionY)) : Double.POSITIVE_INFINITY;
                zoom = (float) Math.min(zoomX, zoomY);
            }
            LatLng centro = new LatLng(Mercator.latitud((yNorte + ySur) / 2.0), bounds.getCenter().longitude);
            return new CameraPosition(centro, Mercator.acotarZoom(zoom), 0f, 0f);
        });
    }

    private static double log2(double valor) {
        return Math.log(valor) / Math.log(2.0);
    }
}
