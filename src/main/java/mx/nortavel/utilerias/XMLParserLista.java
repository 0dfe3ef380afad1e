package mx.nortavel.utilerias;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * Base for the SAX list readers: each element with the given name starts a new list value,
 * and the text of its children goes to asigna. A child without text leaves the field at its initial "".
 */
public abstract class XMLParserLista<T> extends DefaultHandler {

    protected final List<T> lista = new ArrayList<T>();

    private final String elemento;
    private T actual;
    private final StringBuilder texto = new StringBuilder();

    protected XMLParserLista(String elemento) {
        this.elemento = elemento;
    }

    protected abstract T nuevo();

    protected abstract void asigna(T actual, String campo, String valor);

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        texto.setLength(0);
        if (qName.equals(elemento)) {
            actual = nuevo();
            lista.add(actual);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        texto.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals(elemento)) {
            actual = null;
            return;
        }
        String valor = texto.toString().trim();
        texto.setLength(0);
        if (actual != null && !valor.isEmpty()) {
            asigna(actual, qName, valor);
        }
    }
}
