package mx.nortavel.utilerias;

/**
 * An infraction of a plate (XMLParserAutos). folio stays "" if the plate has no infractions.
 * Fields start as the literal "" and the parser only changes them when the element has text.
 */
public class XmlValuesAutosinfraccion {
    private String folio = "";
    private String fecha = "";
    private String situacion = "";
    private String motivo = "";
    private String fundamento = "";
    private String sancion = "";

    public String getfolio() {
        return folio;
    }

    public void setfolio(String folio) {
        this.folio = folio;
    }

    public String getfecha() {
        return fecha;
    }

    public void setfecha(String fecha) {
        this.fecha = fecha;
    }

    public String getsituacion() {
        return situacion;
    }

    public void setsituacion(String situacion) {
        this.situacion = situacion;
    }

    public String getmotivo() {
        return motivo;
    }

    public void setmotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getfundamento() {
        return fundamento;
    }

    public void setfundamento(String fundamento) {
        this.fundamento = fundamento;
    }

    public String getsancion() {
        return sancion;
    }

    public void setsancion(String sancion) {
        this.sancion = sancion;
    }
}
