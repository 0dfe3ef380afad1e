package mx.nortavel.utilerias;

/**
 * A row of the Hoy No Circula list (XMLParserNoCircula).
 * Fields start as the literal "" and the parser only changes them when the element has text.
 */
public class XmlValuesNoCircula {
    private String terminacion = "";
    private String comentario = "";

    public String getTerminacion() {
        return terminacion;
    }

    public void setTerminacion(String terminacion) {
        this.terminacion = terminacion;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
