// Stand-in for Google Maps SDK's GoogleMap: no tiles are drawn; the map keeps its camera, markers,
// listeners and UI state. Camera changes are applied at once and reported to the
// OnCameraMoveListener and OnCameraIdleListener on the main looper (an animation runs as one
// posted step; a newer move or animation replaces one not yet run). getProjection() computes the
// visible region from the camera and the SupportMapFragment view's size. What a user would do with
// a finger is done by public methods: clickMarker (tap a marker), clickInfoWindow (tap the info
// window shown), dragMarker (drag a draggable marker); getMarkers and getInfoWindowView let a test
// read the result.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> marcadores = new ArrayList<>();
    private int siguienteId = 0;
    private CameraPosition camara = new CameraPosition(new LatLng(0, 0), Mercator.ZOOM_MINIMO, 0f, 0f);
    private Runnable animacionPendiente;
    private boolean myLocationEnabled;
    private View vista;

    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker marcadorVentana;
    private View vistaVentana;
    private FrameLayout marcoVentana;

    GoogleMap() {
    }

    /** The map's surface, set by SupportMapFragment when its view exists (null after it is gone). */
    void setVista(View vista) {
        if (marcoVentana != null && marcoVentana.getParent() instanceof ViewGroup)
            ((ViewGroup) marcoVentana.getParent()).removeView(marcoVentana);
        this.vista = vista;
        if (marcoVentana != null)
            colocarVentana();
    }

    // ---- camera ----

    public final CameraPosition getCameraPosition() {
        return camara;
    }

    public final void moveCamera(CameraUpdate update) {
        cancelarAnimacion();
        camara = calcular(update);
        handler.post(this::avisarMovimiento);
    }

    public final void animateCamera(CameraUpdate update) {
        final CameraPosition destino = calcular(update);
        cancelarAnimacion();
        animacionPendiente = new Runnable() {
            @Override
            public void run() {
                if (animacionPendiente != this)
                    return;
                animacionPendiente = null;
                camara = destino;
                avisarMovimiento();
            }
        };
        handler.post(animacionPendiente);
    }

    private void cancelarAnimacion() {
        if (animacionPendiente != null) {
            handler.removeCallbacks(animacionPendiente);
            animacionPendiente = null;
        }
    }

    private CameraPosition calcular(CameraUpdate update) {
        CameraPosition nueva = update.aplicar(camara, anchoPx(), altoPx(), densidad());
        return new CameraPosition(nueva.target, Mercator.acotarZoom(nueva.zoom), nueva.tilt, nueva.bearing);
    }

    private void avisarMovimiento() {
        if (onCameraMoveListener != null)
            onCameraMoveListener.onCameraMove();
        if (onCameraIdleListener != null && animacionPendiente == null)
            onCameraIdleListener.onCameraIdle();
    }

    public final Projection getProjection() {
        return new Projection(camara, anchoPx(), altoPx(), densidad());
    }

    private int anchoPx() {
        return vista == null ? 0 : vista.getWidth();
    }

    private int altoPx() {
        return vista == null ? 0 : vista.getHeight();
    }

    private float densidad() {
        return vista == null ? 1f : vista.getResources().getDisplayMetrics().density;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    // ---- state ----

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // ---- markers ----

    public final Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null)
            throw new IllegalArgumentException("Position is required in MarkerOptions.");
        Marker marcador = new Marker(this, "m" + (siguienteId++), options);
        marcadores.add(marcador);
        return marcador;
    }

    /** Removes every marker (and the info window shown). */
    public final void clear() {
        hideInfoWindow();
        marcadores.clear();
    }

    /** The markers on the map, in the order they were added. */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(marcadores));
    }

    /** Called by Marker.remove(). */
    public final void removeMarker(Marker marker) {
        if (marker == marcadorVentana)
            hideInfoWindow();
        marcadores.remove(marker);
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * A tap on the marker: the OnMarkerClickListener is asked first; unless it answers true, the
     * marker's info window is shown and the camera animates to the marker, as the SDK does.
     */
    public final void clickMarker(Marker marker) {
        if (!marcadores.contains(marker))
            throw new IllegalArgumentException("the marker is not on this map: " + marker);
        boolean atendido = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!atendido) {
            showInfoWindow(marker);
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /**
     * Called by Marker.showInfoWindow(): builds the window through the InfoWindowAdapter
     * (getInfoWindow, else getInfoContents inside a plain frame, else the title and snippet when the
     * marker has a title; nothing when there is none of them) and lays it over the map view.
     */
    public final void showInfoWindow(Marker marker) {
        if (!marcadores.contains(marker))
            return;
        View ventana = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        View contenido = null;
        if (ventana == null) {
            contenido = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contenido == null && marker.getTitle() != null && vista != null)
                contenido = contenidoPredeterminado(vista.getContext(), marker);
            if (contenido == null)
                return;
        }
        hideInfoWindow();
        marcadorVentana = marker;
        vistaVentana = ventana != null ? ventana : contenido;
        Context contexto = vista != null ? vista.getContext() : vistaVentana.getContext();
        marcoVentana = new FrameLayout(contexto);
        if (ventana == null) {
            // The SDK's default frame around the contents.
            marcoVentana.setBackgroundColor(Color.WHITE);
            int margen = (int) (8 * contexto.getResources().getDisplayMetrics().density);
            marcoVentana.setPadding(margen, margen, margen, margen);
        }
        if (vistaVentana.getParent() instanceof ViewGroup)
            ((ViewGroup) vistaVentana.getParent()).removeView(vistaVentana);
        marcoVentana.addView(vistaVentana);
        marcoVentana.setOnClickListener(v -> clickInfoWindow());
        colocarVentana();
    }

    private void colocarVentana() {
        if (vista instanceof ViewGroup && marcoVentana.getParent() == null)
            ((ViewGroup) vista).addView(marcoVentana, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private static View contenidoPredeterminado(Context contexto, Marker marker) {
        LinearLayout columna = new LinearLayout(contexto);
        columna.setOrientation(LinearLayout.VERTICAL);
        TextView titulo = new TextView(contexto);
        titulo.setText(marker.getTitle());
        titulo.setTextColor(Color.BLACK);
        columna.addView(titulo);
        if (marker.getSnippet() != null) {
            TextView fragmento = new TextView(contexto);
            fragmento.setText(marker.getSnippet());
            fragmento.setTextColor(Color.DKGRAY);
            columna.addView(fragmento);
        }
        return columna;
    }

    /** Called by Marker.hideInfoWindow(); also when the shown marker goes away. */
    public final void hideInfoWindow() {
        if (marcoVentana != null) {
            if (marcoVentana.getParent() instanceof ViewGroup)
                ((ViewGroup) marcoVentana.getParent()).removeView(marcoVentana);
            marcoVentana.removeAllViews();
        }
        marcoVentana = null;
        vistaVentana = null;
        marcadorVentana = null;
    }

    /** The marker whose info window is shown, or null. */
    public final Marker getInfoWindowMarker() {
        return marcadorVentana;
    }

    /**
     * The View of the info window shown: what the adapter's getInfoWindow or getInfoContents
     * returned (or the default title/snippet contents), or null when no window is shown.
     */
    public final View getInfoWindowView() {
        return vistaVentana;
    }

    /** A tap on the info window shown: calls the OnInfoWindowClickListener with its marker. */
    public final void clickInfoWindow() {
        if (marcadorVentana == null)
            throw new IllegalStateException("no info window is shown");
        if (onInfoWindowClickListener != null)
            onInfoWindowClickListener.onInfoWindowClick(marcadorVentana);
    }

    /**
     * A long press and drag of a draggable marker to a new position: onMarkerDragStart, the move,
     * onMarkerDrag, then onMarkerDragEnd with the marker at its new position. Returns false (and
     * nothing happens) for a marker that is not draggable.
     */
    public final boolean dragMarker(Marker marker, LatLng destino) {
        if (!marcadores.contains(marker))
            throw new IllegalArgumentException("the marker is not on this map: " + marker);
        if (!marker.isDraggable())
            return false;
        if (onMarkerDragListener != null)
            onMarkerDragListener.onMarkerDragStart(marker);
        marker.setPosition(destino);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
        return true;
    }
}
