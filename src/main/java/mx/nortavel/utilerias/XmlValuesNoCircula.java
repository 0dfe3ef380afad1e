package mx.nortavel.utilerias;

/**
 * Una fila de la lista Hoy No Circula (XMLParserNoCircula).
 * Los campos empiezan con la literal "" y el parser solo los cambia cuando el elemento trae texto.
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
