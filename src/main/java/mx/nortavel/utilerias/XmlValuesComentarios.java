package mx.nortavel.utilerias;

/**
 * A comment on a verificentro (XMLParseComentarios).
 * Fields start as the literal "" and the parser only changes them when the element has text.
 */
public class XmlValuesComentarios {
    private String comment = "";
    private String fecha = "";

    public String getcomment() {
        return comment;
    }

    public void setcomment(String comment) {
        this.comment = comment;
    }

    public String getfecha() {
        return fecha;
    }

    public void setfecha(String fecha) {
        this.fecha = fecha;
    }
}
