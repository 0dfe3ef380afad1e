/*
 * Holds one service as fifteen text fields. XMLParserServicios.asigna writes each field from the
 * SERVICIO child with the matching tag, and its getter reads it back. No field depends on another
 * and nothing is converted, so dates, coordinates and ratings arrive as the service's trimmed
 * text.
 */
package mx.nortavel.utilerias;

/**
 * A Tutranky or Verifickar service (ticket) of the user (XMLParserServicios).
 * Fields start as the literal "" and the parser only changes them when the element has text.
 */
public class XmlValuesServicios {
    private String servicioId = "";
    private String modelo = "";
    private String placas = "";
    private String cita = "";
    /**
     * fServicio comes from FH_SERVICIO and fRegistro from FH_REGISTRO; both keep the raw date
     * text.
     */
    private String fServicio = "";
    private String fRegistro = "";
    /**
     * Comes from ST_SERVICIO and is separate from nbEstatus, which holds NB_ESTATUS.
     */
    private String estatus = "";
    /**
     * The R pair comes from NU_LATITUD_R/NU_LONGITUD_R and the E pair from
     * NU_LATITUD_E/NU_LONGITUD_E. Each value is set only when its tag has text, so one pair can be
     * filled while the other stays empty.
     */
    private String latR = "";
    private String lngR = "";
    private String latE = "";
    private String lngE = "";
    private String nbEstatus = "";
    private String conductor = "";
    /**
     * calificacion comes from NU_CALIFICACION and calificacionS from NU_CALIFICACION_S. A record
     * without either keeps the empty string, which a numeric parse would reject.
     */
    private String calificacion = "";
    private String calificacionS = "";

    public String getServicioId() {
        return servicioId;
    }

    public void setServicioId(String servicioId) {
        this.servicioId = servicioId;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getPlacas() {
        return placas;
    }

    public void setPlacas(String placas) {
        this.placas = placas;
    }

    public String getCita() {
        return cita;
    }

    public void setCita(String cita) {
        this.cita = cita;
    }

    public String getFServicio() {
        return fServicio;
    }

    public void setFServicio(String fServicio) {
        this.fServicio = fServicio;
    }

    public String getFRegistro() {
        return fRegistro;
    }

    public void setFRegistro(String fRegistro) {
        this.fRegistro = fRegistro;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public String getLatR() {
        return latR;
    }

    public void setLatR(String latR) {
        this.latR = latR;
    }

    public String getLngR() {
        return lngR;
    }

    public void setLngR(String lngR) {
        this.lngR = lngR;
    }

    public String getLatE() {
        return latE;
    }

    public void setLatE(String latE) {
        this.latE = latE;
    }

    public String getLngE() {
        return lngE;
    }

    public void setLngE(String lngE) {
        this.lngE = lngE;
    }

    public String getNBEstatus() {
        return nbEstatus;
    }

    public void setNBEstatus(String nbEstatus) {
        this.nbEstatus = nbEstatus;
    }

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public String getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(String calificacion) {
        this.calificacion = calificacion;
    }

    public String getCalificacionS() {
        return calificacionS;
    }

    public void setCalificacionS(String calificacionS) {
        this.calificacionS = calificacionS;
    }
}
