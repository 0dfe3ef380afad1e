package mx.nortavel.utilerias;

/**
 * Una notificacion del usuario (XmlParserNotificaciones).
 * Los campos empiezan con la literal "" y el parser solo los cambia cuando el elemento trae texto.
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
