package mx.nortavel.utilerias;

/**
 * The tenencia debts of a plate (XMLParserAutos). adeudos stays "" if there are no debts.
 * Fields start as the literal "" and the parser only changes them when the element has text.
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
