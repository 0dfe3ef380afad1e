package mx.nortavel.utilerias;

/**
 * A notification of the user (XmlParserNotificaciones).
 * Fields start as the literal "" and the parser only changes them when the element has text.
 */
public class XmlValuesNotificaciones {
    private String id = "";
    private String desc = "";
    private String fecha = "";
    private String leido = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getLeido() {
        return leido;
    }

    public void setLeido(String leido) {
        this.leido = leido;
    }
}
