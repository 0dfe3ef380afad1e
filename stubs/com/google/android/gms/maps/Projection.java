// Stand-in for Google Maps SDK's Projection: for the camera and map view size of the moment it was
// taken, computes the visible region in Web-Mercator (world 256 * 2^zoom dp; view size in px over
// the screen density; bearing and tilt are not modelled).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camara;
    private final int anchoPx;
    private final int altoPx;
    private final float densidad;

    Projection(CameraPosition camara, int anchoPx, int altoPx, float densidad) {
        this.camara = camara;
        this.anchoPx = anchoPx;
        this.altoPx = altoPx;
        this.densidad = densidad;
    }

    public VisibleRegion getVisibleRegion() {
        double mundo = Mercator.tamanoMundo(camara.zoom);
        double x = Mercator.x(camara.target.longitude);
        double y = Mercator.y(camara.target.latitude);
        double medioAncho = anchoPx / densidad / 2.0 / mundo;
        double medioAlto = altoPx / densidad / 2.0 / mundo;
        double izquierda = x - medioAncho;
        double derecha = x + medioAncho;
        double arriba = y - medioAlto;
        double abajo = y + medioAlto;

        LatLng farLeft = Mercator.punto(izquierda, arriba);
        LatLng farRight = Mercator.punto(derecha, arriba);
        LatLng nearLeft = Mercator.punto(izquierda, abajo);
        LatLng nearRight = Mercator.punto(derecha, abajo);

        double oeste = nearLeft.longitude;
        double este = nearRight.longitude;
        if (derecha - izquierda >= 1.0) {
            // The view is wider than the world: every longitude is visible.
            oeste = -180.0;
            este = Math.nextDown(180.0);
        }
        LatLngBounds limites = new LatLngBounds(new LatLng(nearLeft.latitude, oeste), new LatLng(farLeft.latitude, este));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, limites);
    }
}
