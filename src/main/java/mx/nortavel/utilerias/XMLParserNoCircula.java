package mx.nortavel.utilerias;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * Lee la respuesta de ConsultaCalendario; solo toma los NO_CIRCULA (NB_TERMINACION de VERIFICA_MES se ignora).
 * NB_TERMINACION es "H1", "H2", "1 y 2", "3 y 4", "5 y 6", "7 y 8", "9 y 0" o "Foraneo".
 * XML: <root><VERIFICA_MES><NB_TERMINACION>…</NB_TERMINACION><NB_MES>…</NB_MES></VERIFICA_MES>…<FECHA><NB_FECHA>…</NB_FECHA></FECHA>
 *       <NO_CIRCULA><NB_TERMINACION>1 y 2</NB_TERMINACION><NB_COMENTARIO>…</NB_COMENTARIO></NO_CIRCULA>…</root>
 */
public class XMLParserNoCircula extends DefaultHandler {

    public List<XmlValuesNoCircula> listnocircula = new ArrayList<XmlValuesNoCircula>();

    private XmlValuesNoCircula actual;
    private final StringBuilder texto = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        texto.setLength(0);
        if (qName.equals("NO_CIRCULA")) {
            actual = new XmlValuesNoCircula();
            listnocircula.add(actual);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        texto.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("NO_CIRCULA")) {
            actual = null;
            return;
        }
        String valor = texto.toString().trim();
        texto.setLength(0);
        // Un elemento sin texto deja el campo con su "" inicial.
        if (actual == null || valor.isEmpty()) {
            return;
        }
        switch (qName) {
            case "NB_TERMINACION": actual.setTerminacion(valor); break;
            case "NB_COMENTARIO": actual.setComentario(valor); break;
        }
    }
}
