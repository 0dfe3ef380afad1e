// Stand-in helper (not part of the Places SDK): reads the stand-in's place list, a UTF-8 TSV file
// places.tsv in the directory named by the system property nortavel.stubs.data (default
// stubs/data): id, name, address, latitude, longitude, comma-separated place types, ISO country
// code; '#' starts a comment line. Autocomplete and the nearby search both answer from it.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ListaLugares {

    /** One row of the list: the place with all its fields and its country. */
    public static final class Lugar {
        public final Place place;
        public final String pais;

        Lugar(Place place, String pais) {
            this.place = place;
            this.pais = pais;
        }
    }

    private ListaLugares() {
    }

    public static File archivo() {
        return new File(System.getProperty("nortavel.stubs.data", "stubs/data"), "places.tsv");
    }

    public static List<Lugar> leer() throws IOException {
        List<Lugar> lugares = new ArrayList<>();
        File archivo = archivo();
        try (BufferedReader lector = new BufferedReader(
                new InputStreamReader(new FileInputStream(archivo), StandardCharsets.UTF_8))) {
            String linea;
            int numero = 0;
            while ((linea = lector.readLine()) != null) {
                numero++;
                if (linea.trim().isEmpty() || linea.startsWith("#"))
                    continue;
                String[] c = linea.split("\t", -1);
                if (c.length < 7)
                    throw new IOException(archivo + ":" + numero + ": 7 columns expected, " + c.length + " found");
                List<String> tipos = new ArrayList<>();
                for (String tipo : c[5].split(","))
                    if (!tipo.trim().isEmpty())
                        tipos.add(tipo.trim());
                LatLng posicion;
                try {
                    posicion = new LatLng(Double.parseDouble(c[3].trim()), Double.parseDouble(c[4].trim()));
                } catch (NumberFormatException e) {
                    throw new IOException(archivo + ":" + numero + ": bad coordinates", e);
                }
                lugares.add(new Lugar(new Place(c[0].trim(), c[1].trim(), c[2].trim(), posicion, tipos), c[6].trim()));
            }
        }
        return lugares;
    }

    /** The place with only the given fields (the others null), as the SDK answers. */
    public static Place conCampos(Place lugar, List<Place.Field> campos) {
        return new Place(
                campos.contains(Place.Field.ID) ? lugar.getId() : null,
                campos.contains(Place.Field.NAME) ? lugar.getName() : null,
                campos.contains(Place.Field.ADDRESS) ? lugar.getAddress() : null,
                campos.contains(Place.Field.LAT_LNG) ? lugar.getLatLng() : null,
                null);
    }

    /** Lower case without accents, for matching what a user types ("grua" finds "Grúas"). */
    public static String normalizar(String texto) {
        if (texto == null)
            return "";
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** True when every word of the query is in the place's name, address or types. */
    public static boolean coincide(Place lugar, String consulta) {
        String texto = normalizar(lugar.getName() + " " + lugar.getAddress() + " "
                + String.join(" ", lugar.getPlaceTypes()));
        for (String palabra : normalizar(consulta).trim().split("\\s+"))
            if (!palabra.isEmpty() && !texto.contains(palabra))
                return false;
        return true;
    }

    /** Great-circle distance in metres (haversine on the mean Earth radius). */
    public static double distanciaMetros(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
