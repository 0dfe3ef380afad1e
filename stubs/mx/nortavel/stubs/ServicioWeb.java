/*
 * Part of the replacement for the app's web services (see ReplacementServer), for running and
 * testing on this machine: the methods of WS_verificacion.asmx (users, devices, cars, calendar,
 * notifications, comments, verificentros and corralones, tire quotes, Tutranky and Verifickar
 * tickets) and the plate service, over in-memory state and the data files, answering the XML
 * elements the app reads (DOM names fixed by its callers, list names those of its SAX handlers).
 */
package mx.nortavel.stubs;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

final class ServicioWeb {

    /** A request the real service would refuse with an HTTP error (bad method, accion or XML). */
    static final class Falla extends Exception {
        final int estado;

        Falla(int estado, String mensaje) {
            super(mensaje);
            this.estado = estado;
        }
    }

    private static final class Usuario {
        final String email;
        String password;
        final String fuente;
        String idTokenFuente;
        String plataforma;
        String idApp;
        final LocalDateTime registro;
        final List<Auto> autos = new ArrayList<>();

        Usuario(String email, String password, String fuente, LocalDateTime registro) {
            this.email = email;
            this.password = password;
            this.fuente = fuente;
            this.registro = registro;
        }
    }

    private static final class Auto {
        final String placas;
        String marca;
        String modelo;
        String anio;
        String referencia;
        String holograma;

        Auto(String placas) {
            this.placas = placas;
        }
    }

    private static final class Dispositivo {
        final String token;
        String email = "";
        String plataforma = "";
        String idApp = "";
        LocalDateTime actualizado;

        Dispositivo(String token) {
            this.token = token;
        }
    }

    private static final class Notificacion {
        final int id;
        /** The user's e-mail in lower case, or a device token. */
        final String destino;
        final LocalDateTime fecha;
        final String descripcion;
        boolean leido;

        Notificacion(int id, String destino, LocalDateTime fecha, String descripcion) {
            this.id = id;
            this.destino = destino;
            this.fecha = fecha;
            this.descripcion = descripcion;
        }
    }

    private static final class Comentario {
        final LocalDate fecha;
        final Integer calificacion;
        final String texto;

        Comentario(LocalDate fecha, Integer calificacion, String texto) {
            this.fecha = fecha;
            this.calificacion = calificacion;
            this.texto = texto;
        }
    }

    private static final class Cotizacion {
        final String email;
        final String placas;
        final String contacto;
        final String telefono;
        final String rin;
        final LocalDateTime fecha;

        Cotizacion(String email, String placas, String contacto, String telefono, String rin, LocalDateTime fecha) {
            this.email = email;
            this.placas = placas;
            this.contacto = contacto;
            this.telefono = telefono;
            this.rin = rin;
            this.fecha = fecha;
        }
    }

    static final String TUTRANKY = "Tutranky";
    static final String VERIFICKAR = "Verifickar";

    private static final class Ticket {
        final String id;
        final String tipo;
        final String email;
        final String placas;
        final String modelo;
        final String nombre;
        final String correo;
        final String telefono;
        final LocalDateTime registro;
        LocalDate cita;
        String hora = "";
        String latR = "", lngR = "", latE = "", lngE = "";
        String direccionR = "", direccionE = "";
        String conductor = "";
        /** "Activo", "Cancelado" or "Realizado" as last set; see estatus(). */
        String estatus = "Activo";

        Ticket(String id, String tipo, String email, String placas, String modelo, String nombre,
               String correo, String telefono, LocalDateTime registro) {
            this.id = id;
            this.tipo = tipo;
            this.email = email;
            this.placas = placas;
            this.modelo = modelo;
            this.nombre = nombre;
            this.correo = correo;
            this.telefono = telefono;
            this.registro = registro;
        }
    }

    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    /** The plate shapes the app accepts (TenenciasFragment / InfraccionesFrament); 5 characters = disability plates. */
    private static final Pattern PLACA = Pattern.compile("^(\\d{3}[A-Z]{3}|[A-Z]{3}\\d{4}|[A-Z]\\d{2}[A-Z]{3}|\\d{3}[A-Z]{2})$");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final Datos datos;
    private final ReplacementServer servidor;
    private final Map<String, Usuario> usuarios = new LinkedHashMap<>();
    private final Map<String, Dispositivo> dispositivos = new LinkedHashMap<>();
    private final List<Notificacion> notificaciones = new ArrayList<>();
    private final Map<Integer, List<Comentario>> comentarios = new HashMap<>();
    private final List<Cotizacion> cotizaciones = new ArrayList<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private final List<ReplacementServer.Correo> correos = new ArrayList<>();
    private String versionPublicada;
    private int siguienteNotificacion = 1;
    private int siguienteTicket = 1001;

    ServicioWeb(Datos datos, ReplacementServer servidor) {
        this.datos = datos;
        this.servidor = servidor;
        this.versionPublicada = datos.ajuste("version_publicada");
        for (Datos.ComentarioInicial c : datos.comentarios) {
            comentarios.computeIfAbsent(c.idVerificentro, k -> new ArrayList<>())
                    .add(new Comentario(c.fecha, c.calificacion, c.texto));
        }
    }

    // ------------------------------------------------------------------ dispatch

    /**
     * Answers WS_verificacion.asmx/metodo. xmlparam is the decoded XML of the query (null for the
     * notification methods, which take their query parameters).
     */
    synchronized String atiende(String metodo, String xmlparam, Map<String, String> parametros) throws Falla {
        if (metodo.equals("GetNotificacionesUsuario")) {
            return getNotificaciones(parametros.getOrDefault("idReg", ""));
        }
        if (metodo.equals("DeleteNotificacionesUsuario")) {
            return deleteNotificacion(parametros.getOrDefault("idReg", ""), parametros.getOrDefault("idNot", ""));
        }
        if (xmlparam == null) {
            throw new Falla(500, "System.InvalidOperationException: Falta el parámetro: xmlparam.");
        }
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xmlparam)));
        } catch (Exception e) {
            throw new Falla(500, "System.Xml.XmlException: xmlparam no es XML válido: " + e.getMessage());
        }
        String accion = valor(doc, "accion");
        switch (metodo + "/" + accion) {
            case "RegistraUsuario/I": return registraUsuario(doc);
            case "LoginUser/C": return loginCorreo(doc);
            case "LoginUser/I": return loginRedSocial(doc);
            case "OlvideContrasenaUsuario/O": return olvideContrasena(doc);
            case "ActualizaUsuarioRegID/R": return actualizaRegId(doc);
            case "DeleteUserAcount/D": return eliminaCuenta(doc);
            case "AgregarAuto/I": return agregarAuto(doc, false);
            case "AgregarAuto/M": return agregarAuto(doc, true);
            case "ConsultaAutos/C": return consultaAutos(doc);
            case "DeleteAutos/D": return deleteAuto(doc);
            case "ConsultaCalendario/C": return consultaCalendario();
            case "EnviaComentarios/C": return enviaComentarios(doc);
            case "VerificentrosConsulta/C": return lugares(doc, datos.verificentros, "VERIFICENTRO", "ID_VERIFICENTRO", true);
            case "CorralonesConsulta/C": return lugares(doc, datos.corralones, "CORRALON", "ID_CORRALON", false);
            case "VerificentrosComentarios/D": return comentariosVerificentro(doc);
            case "VerificentrosInsertaComentarios/I": return insertaComentario(doc);
            case "AgregarLlantas/L": return agregarLlantas(doc);
            case "AgregarTramite/I": return agregarTicket(doc, TUTRANKY);
            case "ConsultaTramite/C": return consultaTickets(doc, TUTRANKY);
            case "AgregarServicio/I": return agregarTicket(doc, VERIFICKAR);
            case "ConsultaServicio/C": return consultaTickets(doc, VERIFICKAR);
            default:
                throw new Falla(500, "System.InvalidOperationException: " + metodo
                        + " no es un nombre de método válido o la accion '" + accion + "' no corresponde.");
        }
    }

    // ------------------------------------------------------------------ users and devices

    private String registraUsuario(Document doc) {
        String email = valor(doc, "ID_EMAIL");
        String password = valor(doc, "NB_PASSWORD");
        boolean ok = nuevoUsuario(email, password, valor(doc, "NB_FUENTE").isEmpty() ? "App" : valor(doc, "NB_FUENTE"),
                valor(doc, "NB_PLATAFORMA"), valor(doc, "ID_APP")) != null;
        return raiz("<EXISTE>" + e("ST_EXISTE", sn(ok)) + "</EXISTE>");
    }

    /** Registers an App account (e-mail and password); false if the e-mail is taken or not valid. */
    synchronized boolean registraUsuario(String email, String password) {
        return nuevoUsuario(email, password, "App", "", "") != null;
    }

    private Usuario nuevoUsuario(String email, String password, String fuente, String plataforma, String idApp) {
        if (!EMAIL.matcher(email).matches() || usuarios.containsKey(clave(email))
                || (fuente.equals("App") && password.isEmpty())) {
            return null;
        }
        Usuario u = new Usuario(email, password, fuente, servidor.ahora());
        u.plataforma = plataforma;
        u.idApp = idApp;
        usuarios.put(clave(email), u);
        if (fuente.equals("App")) {
            correo(email, "Bienvenido a nortaVel",
                    "Hola,\n\nTu cuenta de nortaVel quedó registrada con el correo " + email
                            + ".\nYa puedes agregar tus autos para consultar cuándo verifican y si circulan.\n\nEl equipo de nortaVel");
        }
        return u;
    }

    private String loginCorreo(Document doc) {
        Usuario u = usuarios.get(clave(valor(doc, "ID_EMAIL")));
        String password = valor(doc, "NB_PASSWORD");
        boolean ok = u != null && !password.isEmpty() && u.password.equals(password);
        if (ok && !valor(doc, "ID_APP").isEmpty()) {
            u.idApp = valor(doc, "ID_APP");
        }
        return respuestaLogin(ok ? u : null);
    }

    /** A Facebook or Gmail sign-in: the account found by e-mail, or registered with that source. */
    private String loginRedSocial(Document doc) {
        String email = valor(doc, "ID_EMAIL");
        String fuente = valor(doc, "NB_FUENTE");
        Usuario u = usuarios.get(clave(email));
        if (u == null && !fuente.isEmpty()) {
            u = nuevoUsuario(email, "", fuente, valor(doc, "NB_PLATAFORMA"), valor(doc, "ID_APP"));
        }
        if (u != null) {
            if (u.fuente.equals(fuente)) {
                u.idTokenFuente = valor(doc, "ID_TOKEN_FUENTE");
            }
            if (!valor(doc, "ID_APP").isEmpty()) {
                u.idApp = valor(doc, "ID_APP");
            }
        }
        return respuestaLogin(u);
    }

    private String respuestaLogin(Usuario u) {
        return raiz("<EXISTE>" + e("ST_EXISTE", sn(u != null)) + e("NU_AUTOS", u == null ? "0" : String.valueOf(u.autos.size()))
                + e("ID_EMAIL", u == null ? "" : u.email) + e("NB_FUENTE", u == null ? "" : u.fuente) + "</EXISTE>");
    }

    private String olvideContrasena(Document doc) {
        Usuario u = usuarios.get(clave(valor(doc, "ID_EMAIL")));
        if (u != null) {
            if (u.fuente.equals("App")) {
                correo(u.email, "Tu contraseña de nortaVel",
                        "Hola,\n\nSolicitaste tu contraseña de nortaVel.\nCorreo: " + u.email + "\nContraseña: " + u.password
                                + "\n\nSi no la solicitaste, ignora este mensaje.\n\nEl equipo de nortaVel");
            } else if (!u.fuente.equals("FaceBook")) {
                correo(u.email, "Tu cuenta de nortaVel",
                        "Hola,\n\nTu cuenta de nortaVel se registró con " + u.fuente
                                + ": inicia sesión con esa cuenta, no necesitas contraseña.\n\nEl equipo de nortaVel");
            }
        }
        return raiz("<EXISTE>" + e("ST_EXISTE", sn(u != null)) + e("NB_FUENTE", u == null ? "" : u.fuente) + "</EXISTE>");
    }

    /** Keeps the device token, with its user when the e-mail is a registered one. */
    private String actualizaRegId(Document doc) {
        String token = valor(doc, "ID_REG");
        if (!token.isEmpty()) {
            Dispositivo d = dispositivos.computeIfAbsent(token, Dispositivo::new);
            Usuario u = usuarios.get(clave(valor(doc, "ID_EMAIL")));
            d.email = u == null ? "" : clave(u.email);
            d.plataforma = valor(doc, "NB_PLATAFORMA");
            d.idApp = valor(doc, "ID_APP");
            d.actualizado = servidor.ahora();
            if (u != null) {
                u.idApp = d.idApp;
            }
        }
        return raiz("<EXISTE>" + e("ST_EXISTE", sn(!token.isEmpty())) + e("ID_APP", versionPublicada) + "</EXISTE>");
    }

    /**
     * Deletes the account, with its cars, notifications, quotes and tickets: an e-mail account with
     * its password, a Facebook or Gmail account (registered without one) whatever is typed.
     */
    private String eliminaCuenta(Document doc) {
        String cuenta = clave(valor(doc, "ID_EMAIL"));
        Usuario u = usuarios.get(cuenta);
        boolean ok = u != null && (!u.fuente.equals("App") || u.password.equals(valor(doc, "NB_PASSWORD")));
        if (ok) {
            usuarios.remove(cuenta);
            notificaciones.removeIf(n -> n.destino.equals(cuenta));
            cotizaciones.removeIf(c -> clave(c.email).equals(cuenta));
            tickets.removeIf(t -> clave(t.email).equals(cuenta));
            for (Dispositivo d : dispositivos.values()) {
                if (d.email.equals(cuenta)) {
                    d.email = "";
                }
            }
        }
        return raiz("<EXISTE>" + e("ST_EXITO", sn(ok)) + "</EXISTE>");
    }

    synchronized void setVersionPublicada(String version) {
        versionPublicada = version;
    }

    // ------------------------------------------------------------------ cars

    private String agregarAuto(Document doc, boolean modifica) {
        String error = guardaAuto(valor(doc, "ID_EMAIL"), valor(doc, "ID_PLACAS"), valor(doc, "ID_MARCA"),
                valor(doc, "NB_MODELO"), valor(doc, "NU_ANIO"), valor(doc, "NB_REFERENCIA"), valor(doc, "NU_HOLOGRAMA"), modifica);
        return raiz("<REGISTRA_AUTO>" + e("ST_EXITO", sn(error.isEmpty())) + e("NB_ERROR", error) + "</REGISTRA_AUTO>");
    }

    /** Adds (or with modifica changes) a user's car; "" on success, else the reason. */
    synchronized String guardaAuto(String email, String placa, String marca, String modelo, String anio,
                                   String referencia, String holograma, boolean modifica) {
        Usuario u = usuarios.get(clave(email));
        if (u == null) {
            return "El usuario no está registrado.";
        }
        String placas = placa.trim().toUpperCase(Locale.ROOT);
        if (!PLACA.matcher(placas).matches()) {
            return "Placa no válida";
        }
        Auto auto = buscaAuto(u, placas);
        if (!modifica && auto != null) {
            return "La placa ya se encuentra registrada en tus autos.";
        }
        if (modifica && auto == null) {
            return "El auto no se encuentra registrado.";
        }
        if (marca.trim().isEmpty() || modelo.trim().isEmpty() || referencia.trim().isEmpty()) {
            return "Faltan datos del auto.";
        }
        int maximo = servidor.hoy().getYear() + 1;
        if (!anio.trim().matches("\\d{4}") || Integer.parseInt(anio.trim()) < 1950 || Integer.parseInt(anio.trim()) > maximo) {
            return "Año no válido";
        }
        String h = holograma.trim();
        if (!(h.equals("00") || h.equals("0") || h.equals("1") || h.equals("2"))) {
            return "Seleccione el holograma del auto.";
        }
        if (auto == null) {
            auto = new Auto(placas);
            u.autos.add(auto);
        }
        auto.marca = marca.trim();
        auto.modelo = modelo.trim();
        auto.anio = anio.trim();
        auto.referencia = referencia.trim();
        auto.holograma = h;
        return "";
    }

    private static Auto buscaAuto(Usuario u, String placas) {
        for (Auto a : u.autos) {
            if (a.placas.equalsIgnoreCase(placas)) {
                return a;
            }
        }
        return null;
    }

    /**
     * The user's cars as seen NU_DIAS days from today: sticker colour, verification months and
     * whether each may circulate that day; FECHA carries that day (NB_FECHA, and NU_DIA 1 = DO ... 7 = SA).
     */
    private String consultaAutos(Document doc) {
        int dias = 0;
        try {
            dias = Integer.parseInt(valor(doc, "NU_DIAS"));
        } catch (NumberFormatException ignorado) {
            // without NU_DIAS: today
        }
        LocalDate fecha = servidor.hoy().plusDays(dias);
        StringBuilder sb = new StringBuilder();
        sb.append("<FECHA>").append(e("NB_FECHA", Reglas.fechaLarga(fecha)))
                .append(e("NU_DIA", String.valueOf(Reglas.numeroDia(fecha)))).append("</FECHA>");
        Usuario u = usuarios.get(clave(valor(doc, "ID_EMAIL")));
        if (u != null) {
            for (Auto a : u.autos) {
                int digito = Reglas.ultimoDigito(a.placas);
                sb.append("<AUTO>").append(e("ID_MARCA", a.marca)).append(e("NB_MODELO", a.modelo))
                        .append(e("NU_ANIO", a.anio)).append(e("ID_PLACAS", a.placas))
                        .append(e("NB_REFERENCIA", a.referencia)).append(e("NU_HOLOGRAMA", a.holograma))
                        .append(e("NB_COLOR", Reglas.colorEngomado(digito)))
                        .append(e("ST_CIRCULA", sn(Reglas.circula(a.placas, a.holograma, fecha))))
                        .append(e("NB_MES", Reglas.mesesVerificacion(digito))).append("</AUTO>");
            }
        }
        return raiz(sb.toString());
    }

    private String deleteAuto(Document doc) {
        Usuario u = usuarios.get(clave(valor(doc, "ID_EMAIL")));
        Auto a = u == null ? null : buscaAuto(u, valor(doc, "ID_PLACAS").trim());
        if (a != null) {
            u.autos.remove(a);
        }
        return raiz("<EXITO>" + e("ST_EXITO", sn(a != null)) + "</EXITO>");
    }

    // ------------------------------------------------------------------ calendar

    private String consultaCalendario() {
        LocalDate hoy = servidor.hoy();
        StringBuilder sb = new StringBuilder();
        for (String[] v : Reglas.verificanEnMes(hoy.getMonthValue())) {
            sb.append("<VERIFICA_MES>").append(e("NB_TERMINACION", v[0])).append(e("NB_MES", v[1])).append("</VERIFICA_MES>");
        }
        sb.append("<FECHA>").append(e("NB_FECHA", Reglas.fechaLarga(hoy))).append("</FECHA>");
        for (String[] n : Reglas.noCirculan(hoy)) {
            sb.append("<NO_CIRCULA>").append(e("NB_TERMINACION", n[0])).append(e("NB_COMENTARIO", n[1])).append("</NO_CIRCULA>");
        }
        return raiz(sb.toString());
    }

    // ------------------------------------------------------------------ notifications

    /** Notifications go to a user's e-mail (any case) or to a device token. */
    private static String destino(String idReg) {
        String d = idReg.trim();
        return d.contains("@") ? clave(d) : d;
    }

    /** The addressee's notifications, newest first; answering marks them read. */
    private String getNotificaciones(String idReg) {
        String destino = destino(idReg);
        List<Notificacion> suyas = new ArrayList<>();
        for (Notificacion n : notificaciones) {
            if (!destino.isEmpty() && n.destino.equals(destino)) {
                suyas.add(n);
            }
        }
        Collections.reverse(suyas);
        StringBuilder sb = new StringBuilder();
        if (suyas.isEmpty()) {
            sb.append("<Notificacion/>");
        }
        for (Notificacion n : suyas) {
            sb.append("<Notificacion>").append(e("ID_NOTIFICACION", String.valueOf(n.id)))
                    .append(e("NB_DESCRIPCION", n.descripcion)).append(e("FH_NOTIFICACION", n.fecha.format(FECHA_HORA)))
                    .append(e("ST_LEIDO", n.leido ? "S" : "N")).append("</Notificacion>");
            n.leido = true;
        }
        return raiz(sb.toString());
    }

    private String deleteNotificacion(String idReg, String idNot) {
        String destino = destino(idReg);
        boolean borrada = false;
        for (Iterator<Notificacion> it = notificaciones.iterator(); it.hasNext(); ) {
            Notificacion n = it.next();
            if (n.destino.equals(destino) && String.valueOf(n.id).equals(idNot.trim())) {
                it.remove();
                borrada = true;
            }
        }
        return raiz("<EXITO>" + e("ST_EXITO", sn(borrada)) + "</EXITO>");
    }

    /**
     * The operators' way to notify: keeps the notification for a user's e-mail or a device token
     * and returns the data message a push would carry to the devices (message, nuCampanita = the
     * addressee's unread count).
     */
    synchronized Map<String, String> enviaNotificacion(String destinatario, String mensaje) {
        String destino = destino(destinatario);
        if (destino.isEmpty() || mensaje == null || mensaje.trim().isEmpty()) {
            throw new IllegalArgumentException("Se necesitan un destinatario (correo o token) y un mensaje");
        }
        notificaciones.add(new Notificacion(siguienteNotificacion++, destino, servidor.ahora(), mensaje.trim()));
        int noLeidas = 0;
        for (Notificacion n : notificaciones) {
            if (n.destino.equals(destino) && !n.leido) {
                noLeidas++;
            }
        }
        Map<String, String> datosPush = new LinkedHashMap<>();
        datosPush.put("message", mensaje.trim());
        datosPush.put("nuCampanita", String.valueOf(noLeidas));
        return datosPush;
    }

    // ------------------------------------------------------------------ feedback

    private String enviaComentarios(Document doc) {
        String email = valor(doc, "ID_EMAIL");
        String opinion = valor(doc, "NB_OPINION");
        boolean ok = !opinion.isEmpty();
        if (ok) {
            correo(datos.ajuste("correo_contacto"), "Comentarios de la app nortaVel",
                    "De: " + (email.isEmpty() ? "(sin correo)" : email) + "\nFecha: " + servidor.ahora().format(FECHA_HORA)
                            + "\n\n" + opinion);
        }
        return raiz("<EXITO_EMAIL>" + e("ST_ENVIO", sn(ok)) + "</EXITO_EMAIL>");
    }

    // ------------------------------------------------------------------ verificentros and corralones

    private String lugares(Document doc, List<Datos.Lugar> lista, String elemento, String elementoId,
                           boolean sonVerificentros) throws Falla {
        double lat, lng, radio;
        try {
            lat = Double.parseDouble(valor(doc, "latitud"));
            lng = Double.parseDouble(valor(doc, "longitud"));
            radio = Double.parseDouble(valor(doc, "radius"));
        } catch (NumberFormatException ex) {
            throw new Falla(500, "System.FormatException: latitud, longitud y radius deben ser números.");
        }
        List<Object[]> cerca = new ArrayList<>();
        for (Datos.Lugar l : lista) {
            double d = kilometros(lat, lng, l.lat(), l.lng());
            if (d <= radio) {
                cerca.add(new Object[]{d, l});
            }
        }
        cerca.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        StringBuilder sb = new StringBuilder();
        for (Object[] c : cerca) {
            Datos.Lugar l = (Datos.Lugar) c[1];
            sb.append('<').append(elemento).append('>').append(e(elementoId, String.valueOf(l.id)))
                    .append(e("NB_NOMBRE", l.nombre)).append(e("NB_DIRECCION", l.direccion))
                    .append(e("NU_CALIFICACION", sonVerificentros ? calificacion(l.id) : l.calificacion))
                    .append(e("NU_LATITUD", l.latitud)).append(e("NU_LONGITUD", l.longitud))
                    .append("</").append(elemento).append('>');
        }
        return raiz(sb.toString());
    }

    /** Great-circle distance in km. */
    static double kilometros(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.01 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A verificentro's rating: the average of its 0..10 scores in stars (half), "0.0" without scores. */
    private String calificacion(int idVerificentro) {
        int suma = 0, cuenta = 0;
        for (Comentario c : comentarios.getOrDefault(idVerificentro, Collections.emptyList())) {
            if (c.calificacion != null) {
                suma += c.calificacion;
                cuenta++;
            }
        }
        double estrellas = cuenta == 0 ? 0 : suma / (2.0 * cuenta);
        return String.format(Locale.ROOT, "%.1f", estrellas);
    }

    private Datos.Lugar verificentro(String id) {
        for (Datos.Lugar l : datos.verificentros) {
            if (String.valueOf(l.id).equals(id.trim())) {
                return l;
            }
        }
        return null;
    }

    private String comentariosVerificentro(Document doc) {
        Datos.Lugar l = verificentro(valor(doc, "ID_VERIFICENTRO"));
        StringBuilder sb = new StringBuilder();
        if (l != null) {
            List<Comentario> lista = new ArrayList<>(comentarios.getOrDefault(l.id, Collections.emptyList()));
            Collections.reverse(lista);
            lista.sort((a, b) -> b.fecha.compareTo(a.fecha));
            for (Comentario c : lista) {
                sb.append("<COMENTARIO>").append(e("NB_COMENTARIO", c.texto))
                        .append(e("FH_COMENTARIO", c.fecha.format(FECHA))).append("</COMENTARIO>");
            }
        }
        return raiz(sb.toString());
    }

    private String insertaComentario(Document doc) {
        Datos.Lugar l = verificentro(valor(doc, "ID_VERIFICENTRO"));
        String texto = valor(doc, "NB_COMENTARIO");
        String nota = valor(doc, "NU_CALIFICA");
        Integer calificacion = null;
        boolean ok = l != null && !texto.isEmpty();
        if (ok && !nota.isEmpty()) {
            try {
                calificacion = Integer.valueOf(nota);
                ok = calificacion >= 0 && calificacion <= 10;
            } catch (NumberFormatException ex) {
                ok = false;
            }
        }
        if (ok) {
            comentarios.computeIfAbsent(l.id, k -> new ArrayList<>()).add(new Comentario(servidor.hoy(), calificacion, texto));
        }
        return raiz("<EXITO>" + e("ST_EXITO", sn(ok)) + e("NU_CALIFICACION", l == null ? "" : calificacion(l.id)) + "</EXITO>");
    }

    // ------------------------------------------------------------------ services

    private String agregarLlantas(Document doc) {
        String email = valor(doc, "ID_EMAIL");
        String placas = valor(doc, "ID_PLACAS").toUpperCase(Locale.ROOT);
        String contacto = valor(doc, "NB_EMAIL");
        String telefono = valor(doc, "NU_TELEFONO");
        String rin = valor(doc, "NU_RIN");
        String error = "";
        if (!EMAIL.matcher(contacto).matches()) {
            error = "Correo de contacto no válido.";
        } else if (!telefono.replaceAll("[ -]", "").matches("\\d{10}")) {
            error = "El teléfono debe tener 10 dígitos.";
        } else if (rin.isEmpty()) {
            error = "Seleccione el rin.";
        }
        if (error.isEmpty()) {
            cotizaciones.add(new Cotizacion(email, placas, contacto, telefono, rin, servidor.ahora()));
            Usuario u = usuarios.get(clave(email));
            Auto a = u == null ? null : buscaAuto(u, placas);
            String asunto = "Cotización de llantas rin " + rin + " - placas " + placas;
            String cuerpo = "Solicitud de cotización de llantas\nFecha: " + servidor.ahora().format(FECHA_HORA)
                    + "\nUsuario: " + email + "\nAuto: " + (a == null ? placas : a.marca + " " + a.modelo + " " + a.anio + " (" + placas + ")")
                    + "\nRin: " + rin + "\nCorreo de contacto: " + contacto + "\nTeléfono: " + telefono;
            // To the quotes desk, and to the contact as the app tells the user.
            correo(datos.ajuste("correo_llantas"), asunto, cuerpo);
            correo(contacto, asunto, cuerpo);
        }
        return raiz("<REGISTRA_AUTO>" + e("ST_EXITO", sn(error.isEmpty())) + e("NB_ERROR", error) + "</REGISTRA_AUTO>");
    }

    /** A Tutranky (errand) or Verifickar (home verification) ticket; one active ticket of a kind per user. */
    private String agregarTicket(Document doc, String tipo) {
        String email = valor(doc, "ID_EMAIL");
        Usuario u = usuarios.get(clave(email));
        String placas = valor(doc, "ID_PLACAS").toUpperCase(Locale.ROOT);
        String error = "";
        LocalDate cita = null;
        if (u == null) {
            error = "Inicie sesión para solicitar el servicio.";
        } else if (ticketActivo(u.email, tipo) != null) {
            error = "Se tiene un Ticket de Servicio Activo, no puede solicitar otro.";
        } else if (tipo.equals(VERIFICKAR)) {
            try {
                cita = LocalDate.parse(valor(doc, "FH_CITA"));
                LocalTime.parse(valor(doc, "FH_HORA"));
                if (cita.isBefore(servidor.hoy())) {
                    error = "La fecha de la cita ya pasó.";
                }
            } catch (RuntimeException ex) {
                error = "Fecha u hora de la cita no válida.";
            }
        }
        String id = "";
        if (error.isEmpty()) {
            id = String.valueOf(siguienteTicket++);
            Auto a = buscaAuto(u, placas);
            Ticket t = new Ticket(id, tipo, u.email, placas, a == null ? "" : a.marca + " " + a.modelo + " " + a.anio,
                    valor(doc, "NB_NOMBRE"), valor(doc, "NB_EMAIL"), valor(doc, "NU_TELEFONO"), servidor.ahora());
            if (tipo.equals(VERIFICKAR)) {
                t.cita = cita;
                t.hora = valor(doc, "FH_HORA");
                t.latR = valor(doc, "NU_LATITUD_R");
                t.lngR = valor(doc, "NU_LONGITUD_R");
                t.latE = valor(doc, "NU_LATITUD_E");
                t.lngE = valor(doc, "NU_LONGITUD_E");
                t.direccionR = valor(doc, "NB_DIRECCION_R");
                t.direccionE = valor(doc, "NB_DIRECCION_E");
                String[] conductores = datos.ajuste("conductores").split(",");
                t.conductor = conductores[(siguienteTicket - 1002) % conductores.length].trim();
            }
            tickets.add(t);
            String para = t.correo.isEmpty() ? u.email : t.correo;
            if (tipo.equals(VERIFICKAR)) {
                correo(para, "nortaVel Verifickar: ticket de servicio " + id,
                        "Hola " + t.nombre + ",\n\nRecibimos tu solicitud de verificación a domicilio.\nTicket de servicio: " + id
                                + "\nAuto: " + t.modelo + " (" + t.placas + ")\nCita: " + t.cita.format(FECHA) + " " + t.hora
                                + " hrs.\nRecogemos en: " + t.direccionR + "\nEntregamos en: " + t.direccionE
                                + "\nConductor: " + t.conductor + "\n\nEl equipo de nortaVel");
            } else {
                correo(para, "nortaVel Tutranky: ticket de servicio " + id,
                        "Hola " + t.nombre + ",\n\nRecibimos tu solicitud de trámite.\nTicket de servicio: " + id
                                + "\nAuto: " + t.modelo + " (" + t.placas + ")\nUn gestor te llamará al " + t.telefono
                                + ".\n\nEl equipo de nortaVel");
            }
        }
        return raiz("<REGISTRA_SERVICIO>" + e("ST_EXITO", sn(error.isEmpty())) + e("ID_SERVICIO", id)
                + e("NB_ERROR", error) + "</REGISTRA_SERVICIO>");
    }

    /** A Verifickar ticket whose appointment day has passed is done; otherwise the status last set. */
    private String estatus(Ticket t) {
        if (t.estatus.equals("Activo") && t.cita != null && t.cita.isBefore(servidor.hoy())) {
            return "Realizado";
        }
        return t.estatus;
    }

    private Ticket ticketActivo(String email, String tipo) {
        for (Ticket t : tickets) {
            if (t.tipo.equals(tipo) && clave(t.email).equals(clave(email)) && estatus(t).equals("Activo")) {
                return t;
            }
        }
        return null;
    }

    private String consultaTickets(Document doc, String tipo) {
        String cuenta = clave(valor(doc, "ID_EMAIL"));
        List<Ticket> suyos = new ArrayList<>();
        for (Ticket t : tickets) {
            if (t.tipo.equals(tipo) && clave(t.email).equals(cuenta)) {
                suyos.add(t);
            }
        }
        Collections.reverse(suyos);
        StringBuilder sb = new StringBuilder();
        for (Ticket t : suyos) {
            String estatus = estatus(t);
            sb.append("<SERVICIO>").append(e("ID_SERVICIO", t.id)).append(e("NB_MODELO", t.modelo))
                    .append(e("ID_PLACAS", t.placas))
                    .append(e("NB_CITA", t.cita == null ? "" : t.cita.format(FECHA) + " " + t.hora + " hrs."))
                    .append(e("FH_SERVICIO", t.cita == null ? "" : t.cita.format(FECHA)))
                    .append(e("FH_REGISTRO", t.registro.format(FECHA_HORA))).append(e("ST_SERVICIO", estatus))
                    .append(e("NU_LATITUD_R", t.latR)).append(e("NU_LONGITUD_R", t.lngR))
                    .append(e("NU_LATITUD_E", t.latE)).append(e("NU_LONGITUD_E", t.lngE))
                    .append(e("NB_ESTATUS", descripcionEstatus(t, estatus))).append(e("NB_CONDUCTOR", t.conductor))
                    .append(e("NU_CALIFICACION", "")).append(e("NU_CALIFICACION_S", "")).append("</SERVICIO>");
        }
        return raiz(sb.toString());
    }

    private static String descripcionEstatus(Ticket t, String estatus) {
        switch (estatus) {
            case "Cancelado":
                return "Servicio cancelado.";
            case "Realizado":
                return t.tipo.equals(VERIFICKAR) ? "Verificación realizada y auto entregado en " + t.direccionE + "."
                        : "Trámite realizado.";
            default:
                return t.tipo.equals(VERIFICKAR) ? "Recogeremos tu auto el " + t.cita.format(FECHA) + " a las " + t.hora
                        + " hrs. en " + t.direccionR + "." : "Solicitud recibida; un gestor te llamará al " + t.telefono + ".";
        }
    }

    /** The operators' way to change a ticket's status ("Activo", "Cancelado" or "Realizado"). */
    synchronized boolean cambiaEstatusServicio(String idServicio, String estatus) {
        if (!estatus.equals("Activo") && !estatus.equals("Cancelado") && !estatus.equals("Realizado")) {
            throw new IllegalArgumentException("Estatus no válido: " + estatus);
        }
        for (Ticket t : tickets) {
            if (t.id.equals(idServicio)) {
                t.estatus = estatus;
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ plate service

    /** direccionTeIf + PLATE + ".xml": the plate's tenencia debts and infractions (one empty row each when none). */
    synchronized String placa(String placa) {
        Datos.Placa p = datos.placas.get(placa.trim().toUpperCase(Locale.ROOT));
        StringBuilder sb = new StringBuilder();
        sb.append("<TENENCIA>").append(p == null || p.adeudos.isEmpty() ? "" : e("NB_ADEUDOS", p.adeudos)).append("</TENENCIA>");
        if (p == null || p.infracciones.isEmpty()) {
            sb.append("<INFRACCION></INFRACCION>");
        } else {
            for (String[] i : p.infracciones) {
                sb.append("<INFRACCION>").append(e("ID_FOLIO", i[0])).append(e("FH_INFRACCION", i[1]))
                        .append(e("NB_SITUACION", entidadesHtml(i[2]))).append(e("NB_MOTIVO", entidadesHtml(i[3])))
                        .append(e("NB_FUNDAMENTO", entidadesHtml(i[4]))).append(e("NB_SANCION", entidadesHtml(i[5])))
                        .append("</INFRACCION>");
            }
        }
        return raiz(sb.toString());
    }

    /** The plate service writes accented vowels and ñ as HTML entities ("Sanci&oacute;n"), as the app expects. */
    static String entidadesHtml(String texto) {
        String[][] tabla = {{"Á", "&Aacute;"}, {"É", "&Eacute;"}, {"Í", "&Iacute;"}, {"Ó", "&Oacute;"}, {"Ú", "&Uacute;"},
                {"Ñ", "&Ntilde;"}, {"á", "&aacute;"}, {"é", "&eacute;"}, {"í", "&iacute;"}, {"ó", "&oacute;"},
                {"ú", "&uacute;"}, {"ñ", "&ntilde;"}};
        String r = texto;
        for (String[] t : tabla) {
            r = r.replace(t[0], t[1]);
        }
        return r;
    }

    // ------------------------------------------------------------------ mail

    private void correo(String para, String asunto, String cuerpo) {
        correos.add(new ReplacementServer.Correo(datos.ajuste("correo_remitente"), para, asunto, cuerpo, servidor.ahora()));
    }

    synchronized List<ReplacementServer.Correo> correos() {
        return Collections.unmodifiableList(new ArrayList<>(correos));
    }

    // ------------------------------------------------------------------ XML helpers

    private static String clave(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String sn(boolean si) {
        return si ? "S" : "N";
    }

    /** Text of the first element with that name in the request, trimmed; "" if absent. */
    private static String valor(Document doc, String nombre) {
        Node n = doc.getElementsByTagName(nombre).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    static String escapa(String texto) {
        StringBuilder sb = new StringBuilder(texto.length());
        for (int i = 0; i < texto.length(); i++) {
            char c = texto.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String e(String nombre, String texto) {
        return "<" + nombre + ">" + escapa(texto == null ? "" : texto) + "</" + nombre + ">";
    }

    private static String raiz(String contenido) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>" + contenido + "</root>";
    }
}
