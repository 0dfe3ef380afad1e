/*
 * Holds one car as nine text fields. XMLParserAutosLocal.asigna sets each field from the matching
 * child of an AUTO element, and the getter of the same name reads it back. Nothing is parsed or
 * checked: year, hologram, color and the circulation flag stay exactly as the service sent them,
 * trimmed by the parser.
 */
package mx.nortavel.utilerias;

/**
 * A car of the user (XMLParserAutosLocal).
 * Fields start as the literal "" and the parser only changes them when the element has text.
 */
public class XmlValuesAutosLocal {
    /**
     * Because every field starts empty, a getter returns "" rather than null when the AUTO lacked
     * that tag or left it blank.
     */
    private String id_marca = "";
    private String nb_modelo = "";
    private String nu_anio = "";
    private String id_placas = "";
    private String nb_referencia = "";
    private String nu_holograma = "";
    /**
     * Stored as received; nothing here checks that it has the #RRGGBB form.
     */
    private String nb_color = "";
    private String st_circula = "";
    private String nb_mes = "";

    public String getid_marca() {
        return id_marca;
    }

    public void setid_marca(String id_marca) {
        this.id_marca = id_marca;
    }

    public String getnb_modelo() {
        return nb_modelo;
    }

    public void setnb_modelo(String nb_modelo) {
        this.nb_modelo = nb_modelo;
    }

    public String getnu_anio() {
        return nu_anio;
    }

    public void setnu_anio(String nu_anio) {
        this.nu_anio = nu_anio;
    }

    public String getid_placas() {
        return id_placas;
    }

    public void setid_placas(String id_placas) {
        this.id_placas = id_placas;
    }

    public String getnb_referencia() {
        return nb_referencia;
    }

    public void setnb_referencia(String nb_referencia) {
        this.nb_referencia = nb_referencia;
    }

    public String getnu_holograma() {
        return nu_holograma;
    }

    public void setnu_holograma(String nu_holograma) {
        this.nu_holograma = nu_holograma;
    }

    public String getnb_color() {
        return nb_color;
    }

    public void setnb_color(String nb_color) {
        this.nb_color = nb_color;
    }

    public String getst_circula() {
        return st_circula;
    }

    public void setst_circula(String st_circula) {
        this.st_circula = st_circula;
    }

    public String getnb_mes() {
        return nb_mes;
    }

    public void setnb_mes(String nb_mes) {
        this.nb_mes = nb_mes;
    }
}
