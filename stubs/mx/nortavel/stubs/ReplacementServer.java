/*
 * Replacement for the app's web services WS_verificacion.asmx, the plate service and the
 * air-quality API, for running and testing on this machine: one small HTTP server (JDK
 * com.sun.net.httpserver) that does their work with in-memory state (users, cars, devices and
 * tokens, notifications, comments, tire quotes, Tutranky and Verifickar tickets, the mail it would
 * send) and the data files of stubs/data (verificentros, corralones, plates, air-quality readings,
 * settings), computing the verification calendar and Hoy No Circula for the real date in
 * America/Mexico_City (or a date set with setFecha).
 *
 *   GET  /WS_verificacion.asmx/<Metodo>?xmlparam=<root><accion>X</accion>...</root>   (text/xml)
 *   POST /WS_verificacion.asmx/<Metodo>   body xmlparam=... (form-encoded)              (text/xml)
 *   GET  /WS_verificacion.asmx/GetNotificacionesUsuario?idReg=...                     (text/xml)
 *   GET  /WS_verificacion.asmx/DeleteNotificacionesUsuario?idReg=...&idNot=...        (text/xml)
 *   GET  /placas/<PLACA>.xml                                                            (text/xml)
 *   POST /aqi/v1/currentConditions:lookup?key=...                                      (JSON)
 *   GET  /privacidad.html
 *
 * nortaVelVariables points at http://localhost:8089 unless the system property nortavel.ws (or
 * setServidor) says otherwise. Run it alone with: java mx.nortavel.stubs.ReplacementServer [port]
 * from the project root (data files from the system property nortavel.stubs.data, default stubs/data).
 */
package mx.nortavel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    /** A mail the service would send (kept in the outbox, never sent). */
    public static final class Correo {
        public final String de;
        public final String para;
        public final String asunto;
        public final String cuerpo;
        public final LocalDateTime fecha;

        Correo(String de, String para, String asunto, String cuerpo, LocalDateTime fecha) {
            this.de = de;
            this.para = para;
            this.asunto = asunto;
            this.cuerpo = cuerpo;
            this.fecha = fecha;
        }

        @Override
        public String toString() {
            return "Para: " + para + "\nAsunto: " + asunto + "\n\n" + cuerpo;
        }
    }

    private static final String ASMX = "/WS_verificacion.asmx/";

    private final HttpServer http;
    private final ExecutorService hilos;
    private final Datos datos;
    private final ServicioWeb servicio;
    private final CalidadAire calidadAire;
    private volatile LocalDate fechaFija;
    private final List<String> peticiones = new CopyOnWriteArrayList<>();

    private ReplacementServer(int puerto) throws IOException {
        datos = new Datos();
        servicio = new ServicioWeb(datos, this);
        calidadAire = new CalidadAire(datos);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        hilos = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "nortavel-servidor");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(hilos);
        http.createContext("/", this::atiende);
        http.start();
    }

    /** Starts the server on localhost:port (0 = a free port). */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo abrir el puerto " + port + ": " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://localhost:" + port(): what nortaVelVariables.setServidor takes. */
    public String base() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
        hilos.shutdownNow();
    }

    // ------------------------------------------------------------------ for tests and operators

    /** The request lines received so far ("GET /path?query"), as an access log keeps them. */
    public List<String> peticiones() {
        return peticiones;
    }

    /** The mail the service would have sent so far, oldest first. */
    public List<Correo> correos() {
        return servicio.correos();
    }

    /**
     * The operators' way to send a notification to a user (e-mail) or a device (token when signed
     * out). Returns the data message a push would carry: "message" and "nuCampanita" (unread count).
     */
    public Map<String, String> enviaNotificacion(String destinatario, String mensaje) {
        return servicio.enviaNotificacion(destinatario, mensaje);
    }

    /** The app version the server publishes (ActualizaUsuarioRegID's ID_APP). */
    public void setVersionPublicada(String version) {
        servicio.setVersionPublicada(version);
    }

    /** Computes calendars and circulation for this date instead of today's (null = today again). */
    public void setFecha(LocalDate fecha) {
        fechaFija = fecha;
    }

    /** Registers an e-mail account as RegistraUsuario does; false if taken or not valid. */
    public boolean registraUsuario(String email, String password) {
        return servicio.registraUsuario(email, password);
    }

    /** Adds a car to a user as AgregarAuto I does; "" on success, else the server's NB_ERROR. */
    public String agregaAuto(String email, String placa, String marca, String modelo, String anio,
                             String referencia, String holograma) {
        return servicio.guardaAuto(email, placa, marca, modelo, anio, referencia, holograma, false);
    }

    /** The operators' way to change a Tutranky or Verifickar ticket to Activo, Cancelado or Realizado. */
    public boolean cambiaEstatusServicio(String idServicio, String estatus) {
        return servicio.cambiaEstatusServicio(idServicio, estatus);
    }

    LocalDate hoy() {
        LocalDate f = fechaFija;
        return f != null ? f : LocalDate.now(Reglas.ZONA);
    }

    LocalDateTime ahora() {
        return LocalDateTime.of(hoy(), LocalTime.now(Reglas.ZONA).withSecond(0).withNano(0));
    }

    // ------------------------------------------------------------------ HTTP

    private void atiende(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getRawPath();
            String consulta = ex.getRequestURI().getRawQuery();
            peticiones.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (consulta == null ? "" : "?" + consulta));
            if (ruta.startsWith(ASMX) && ex.getRequestMethod().equals("POST")) {
                consulta = lee(ex.getRequestBody());
            }
            if (ruta.startsWith(ASMX) && (ex.getRequestMethod().equals("GET") || ex.getRequestMethod().equals("POST"))) {
                String metodo = decodifica(ruta.substring(ASMX.length()));
                String xmlparam = null;
                Map<String, String> parametros = new LinkedHashMap<>();
                if (consulta != null && consulta.startsWith("xmlparam=")) {
                    // The whole rest is the XML: a raw part of it may carry "&" (as &amp;).
                    xmlparam = decodifica(consulta.substring("xmlparam=".length()));
                } else if (consulta != null) {
                    for (String par : consulta.split("&")) {
                        int igual = par.indexOf('=');
                        if (igual > 0) {
                            parametros.put(decodifica(par.substring(0, igual)), decodifica(par.substring(igual + 1)));
                        }
                    }
                }
                try {
                    responde(ex, 200, "text/xml; charset=utf-8", servicio.atiende(metodo, xmlparam, parametros));
                } catch (ServicioWeb.Falla f) {
                    responde(ex, f.estado, "text/plain; charset=utf-8", f.getMessage());
                }
            } else if (ruta.startsWith("/placas/") && ruta.endsWith(".xml") && ex.getRequestMethod().equals("GET")) {
                String placa = decodifica(ruta.substring("/placas/".length(), ruta.length() - ".xml".length()));
                responde(ex, 200, "text/xml; charset=utf-8", servicio.placa(placa));
            } else if (ruta.equals("/aqi/v1/currentConditions:lookup") && ex.getRequestMethod().equals("POST")) {
                String clave = null;
                if (consulta != null) {
                    for (String par : consulta.split("&")) {
                        if (par.startsWith("key=")) {
                            clave = decodifica(par.substring(4));
                        }
                    }
                }
                CalidadAire.Respuesta r = calidadAire.consulta(clave, lee(ex.getRequestBody()));
                responde(ex, r.estado, "application/json; charset=utf-8", r.json);
            } else if (ruta.equals("/privacidad.html") && ex.getRequestMethod().equals("GET")) {
                responde(ex, 200, "text/html; charset=utf-8", new String(datos.archivo("privacidad.html"), StandardCharsets.UTF_8));
            } else {
                responde(ex, 404, "text/plain; charset=utf-8", "No encontrado: " + ruta);
            }
        } catch (RuntimeException e) {
            responde(ex, 500, "text/plain; charset=utf-8", "Error del servidor: " + e);
        } finally {
            ex.close();
        }
    }

    private static void responde(HttpExchange ex, int estado, String tipo, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static String lee(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    /** Percent-decoding (UTF-8) of a raw URI part; "+" stays "+" (the app encodes spaces as %20). */
    static String decodifica(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                int cp = s.codePointAt(i);
                i += Character.charCount(cp) - 1;
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the server alone: java mx.nortavel.stubs.ReplacementServer [port] (default 8089). */
    public static void main(String[] args) {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ReplacementServer servidor = start(puerto);
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::stop));
        System.out.println("Servidor de reemplazo de nortaVel en " + servidor.base()
                + " (datos: " + servidor.datos.directorio.toAbsolutePath() + "). Ctrl+C para terminar.");
    }
}
