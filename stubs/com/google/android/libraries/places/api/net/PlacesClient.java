// Stand-in for the Places SDK's PlacesClient, made by Places.createClient. It answers a nearby
// search (as the Places nearby search does: a centre, a radius, an optional place type and an
// optional keyword) from the stand-in's place list, stubs/data/places.tsv. The search reads a file:
// call it off the main thread, as the app's executeThread… helpers do.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.ListaLugares;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PlacesClient {
    public PlacesClient() {
    }

    /**
     * The places within radiusMeters of center, nearest first, with all their fields (id, name,
     * address, LatLng, place types). type (e.g. "gas_station", "hospital") keeps the places having
     * that place type; keyword keeps those whose name, address or types hold every word of it
     * (case and accents ignored: "gruas" finds "Grúas"); a null or empty one does not filter.
     */
    public List<Place> searchNearby(final LatLng center, double radiusMeters, String type, String keyword)
            throws IOException {
        List<Place> cercanos = new ArrayList<>();
        for (ListaLugares.Lugar lugar : ListaLugares.leer()) {
            Place place = lugar.place;
            if (type != null && !type.isEmpty() && !place.getPlaceTypes().contains(type))
                continue;
            if (keyword != null && !keyword.trim().isEmpty() && !ListaLugares.coincide(place, keyword))
                continue;
            if (ListaLugares.distanciaMetros(center, place.getLatLng()) <= radiusMeters)
                cercanos.add(place);
        }
        cercanos.sort(Comparator.comparingDouble(p -> ListaLugares.distanciaMetros(center, p.getLatLng())));
        return cercanos;
    }
}
