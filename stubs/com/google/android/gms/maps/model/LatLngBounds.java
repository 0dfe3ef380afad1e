// Stand-in for Google Maps SDK's LatLngBounds: a latitude/longitude rectangle (it may cross the
// 180th meridian, then southwest.longitude > northeast.longitude), its centre, and the Builder that
// grows the smallest rectangle around the included points.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // The Maps SDK checks each corner for null with its own message first; here a null corner
        // only shows up as a plain NullPointerException on this line.
        if (northeast.latitude < southwest.latitude)
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        double oeste = southwest.longitude;
        double este = northeast.longitude;
        double lng = oeste <= este ? (oeste + este) / 2.0 : (oeste + este + 360.0) / 2.0;
        return new LatLng(lat, lng);
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && contieneLongitud(southwest.longitude, northeast.longitude, point.longitude);
    }

    static boolean contieneLongitud(double oeste, double este, double lng) {
        return oeste <= este ? (oeste <= lng && lng <= este) : (oeste <= lng || lng <= este);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLngBounds))
            return false;
        LatLngBounds otro = (LatLngBounds) o;
        return southwest.equals(otro.southwest) && northeast.equals(otro.northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {
        private double sur = Double.POSITIVE_INFINITY;
        private double norte = Double.NEGATIVE_INFINITY;
        private double oeste = Double.NaN;
        private double este = Double.NaN;

        public Builder include(LatLng point) {
            sur = Math.min(sur, point.latitude);
            norte = Math.max(norte, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(oeste)) {
                oeste = lng;
                este = lng;
            } else if (!contieneLongitud(oeste, este, lng)) {
                // Grow towards whichever side adds less longitude.
                double haciaOeste = ((oeste - lng) % 360.0 + 360.0) % 360.0;
                double haciaEste = ((lng - este) % 360.0 + 360.0) % 360.0;
                if (haciaOeste < haciaEste)
                    oeste = lng;
                else
                    este = lng;
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(oeste))
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(sur, oeste), new LatLng(norte, este));
        }
    }
}
