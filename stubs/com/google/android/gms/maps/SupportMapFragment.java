// Stand-in for Google Maps SDK's SupportMapFragment: a real androidx Fragment (usable as
// <fragment android:name="com.google.android.gms.maps.SupportMapFragment">) whose view is a plain
// placeholder surface (no tiles are drawn; the info window shown is laid over it). It owns one
// GoogleMap stand-in and hands it to every getMapAsync callback on the main looper once its view
// exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mapa = new GoogleMap();
    private final List<OnMapReadyCallback> pendientes = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout superficie = new FrameLayout(inflater.getContext());
        superficie.setBackgroundColor(0xFFE8E4DA);
        return superficie;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapa.setVista(view);
        entregarPendientes();
    }

    @Override
    public void onDestroyView() {
        mapa.setVista(null);
        super.onDestroyView();
    }

    /** onMapReady(map) runs on the main looper, at once posted if the view exists, else when it does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        pendientes.add(callback);
        if (getView() != null)
            entregarPendientes();
    }

    private void entregarPendientes() {
        for (final OnMapReadyCallback callback : new ArrayList<>(pendientes))
            handler.post(() -> callback.onMapReady(mapa));
        pendientes.clear();
    }
}
