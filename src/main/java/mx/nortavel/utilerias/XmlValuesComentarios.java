package mx.nortavel.utilerias;

/**
 * Un comentario de un verificentro (XMLParseComentarios).
 * Los campos empiezan con la literal "" y el parser solo los cambia cuando el elemento trae texto.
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
