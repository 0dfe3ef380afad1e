package mx.nortavel.utilerias;

/**
 * Los adeudos de tenencia de una placa (XMLParserAutos). adeudos queda en "" si no hay adeudos.
 * Los campos empiezan con la literal "" y el parser solo los cambia cuando el elemento trae texto.
 */
public class XmlValuesAutostenen {
    private String adeudos = "";

    public String getadeudos() {
        return adeudos;
    }

    public void setadeudos(String adeudos) {
        this.adeudos = adeudos;
    }
}
