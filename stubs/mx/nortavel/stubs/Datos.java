/*
 * Part of the replacement for the app's web services (see ReplacementServer), for running and
 * testing on this machine: reads its data files from the directory named by the system property
 * "nortavel.stubs.data" (default "stubs/data", the project root being the working directory):
 * verificentros, their first comments, corralones, plates, air-quality stations, health
 * recommendations and the settings. Lines starting with "#" are comments; fields are split by "|".
 */
package mx.nortavel.stubs;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Datos {

    /** A place on a map: a verificentro or a corralón. */
    static final class Lugar {
        final int id;
        final String nombre;
        final String direccion;
        /** Rating in stars (corralones only; a verificentro's comes from its scores). */
        final String calificacion;
        final String latitud;
        final String longitud;

        Lugar(int id, String nombre, String direccion, String calificacion, String latitud, String longitud) {
            this.id = id;
            this.nombre = nombre;
            this.direccion = direccion;
            this.calificacion = calificacion;
            this.latitud = latitud;
            this.longitud = longitud;
        }

        double lat() {
            return Double.parseDouble(latitud);
        }

        double lng() {
            return Double.parseDouble(longitud);
        }
    }

    /** A seed comment of a verificentro. */
    static final class ComentarioInicial {
        final int idVerificentro;
        final LocalDate fecha;
        final Integer calificacion;
        final String texto;

        ComentarioInicial(int idVerificentro, LocalDate fecha, Integer calificacion, String texto) {
            this.idVerificentro = idVerificentro;
            this.fecha = fecha;
            this.calificacion = calificacion;
            this.texto = texto;
        }
    }

    /** What the plate service knows of one plate. */
    static final class Placa {
        String adeudos = "";
        final List<String[]> infracciones = new ArrayList<>();
    }

    /** An air-quality station: its place and readings by pollutant code (absent = not measured). */
    static final class Estacion {
        final String codigo;
        final String nombre;
        final double latitud;
        final double longitud;
        final Map<String, Double> lecturas = new LinkedHashMap<>();

        Estacion(String codigo, String nombre, double latitud, double longitud) {
            this.codigo = codigo;
            this.nombre = nombre;
            this.latitud = latitud;
            this.longitud = longitud;
        }
    }

    static final String[] CONTAMINANTES = {"pm25", "pm10", "o3", "no2", "so2", "co"};

    final Path directorio;
    final List<Lugar> verificentros = new ArrayList<>();
    final List<ComentarioInicial> comentarios = new ArrayList<>();
    final List<Lugar> corralones = new ArrayList<>();
    final Map<String, Placa> placas = new HashMap<>();
    final List<Estacion> estaciones = new ArrayList<>();
    /** band (1..5) -> population group -> text */
    final Map<Integer, Map<String, String>> recomendaciones = new HashMap<>();
    final Properties ajustes = new Properties();

    Datos() {
        directorio = Paths.get(System.getProperty("nortavel.stubs.data", "stubs/data"));
        try {
            for (String[] c : lineas("verificentros.txt", 5)) {
                verificentros.add(new Lugar(Integer.parseInt(c[0]), c[1], c[2], "", c[3], c[4]));
            }
            for (String[] c : lineas("comentarios.txt", 4)) {
                comentarios.add(new ComentarioInicial(Integer.parseInt(c[0]), LocalDate.parse(c[1]),
                        c[2].isEmpty() ? null : Integer.valueOf(c[2]), c[3]));
            }
            for (String[] c : lineas("corralones.txt", 6)) {
                corralones.add(new Lugar(Integer.parseInt(c[0]), c[1], c[2], c[3], c[4], c[5]));
            }
            for (String[] c : lineas("placas.txt", 3)) {
                Placa p = placas.computeIfAbsent(c[1].toUpperCase(), k -> new Placa());
                if (c[0].equals("T")) {
                    p.adeudos = c[2];
                } else if (c[0].equals("I") && c.length >= 8) {
                    p.infracciones.add(new String[]{c[2], c[3], c[4], c[5], c[6], c[7]});
                }
            }
            for (String[] c : lineas("calidad_aire.txt", 4 + CONTAMINANTES.length)) {
                Estacion e = new Estacion(c[0], c[1], Double.parseDouble(c[2]), Double.parseDouble(c[3]));
                for (int i = 0; i < CONTAMINANTES.length; i++) {
                    if (!c[4 + i].equals("-") && !c[4 + i].isEmpty()) {
                        e.lecturas.put(CONTAMINANTES[i], Double.parseDouble(c[4 + i]));
                    }
                }
                estaciones.add(e);
            }
            for (String[] c : lineas("recomendaciones_aire.txt", 3)) {
                recomendaciones.computeIfAbsent(Integer.valueOf(c[0]), k -> new LinkedHashMap<>()).put(c[1], c[2]);
            }
            try (Reader r = Files.newBufferedReader(directorio.resolve("ajustes.properties"), StandardCharsets.UTF_8)) {
                ajustes.load(r);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("No se pudieron leer los datos del servidor de reemplazo en "
                    + directorio.toAbsolutePath() + " (propiedad nortavel.stubs.data): " + e, e);
        }
    }

    String ajuste(String clave) {
        return ajustes.getProperty(clave, "").trim();
    }

    byte[] archivo(String nombre) throws IOException {
        return Files.readAllBytes(directorio.resolve(nombre));
    }

    private List<String[]> lineas(String archivo, int minimoCampos) throws IOException {
        List<String[]> filas = new ArrayList<>();
        for (String linea : Files.readAllLines(directorio.resolve(archivo), StandardCharsets.UTF_8)) {
            if (linea.trim().isEmpty() || linea.startsWith("#")) {
                continue;
            }
            String[] campos = linea.split("\\|", -1);
            if (campos.length < minimoCampos) {
                throw new IllegalStateException(archivo + ": línea incompleta: " + linea);
            }
            for (int i = 0; i < campos.length; i++) {
                campos[i] = campos[i].trim();
            }
            filas.add(campos);
        }
        return filas;
    }
}
