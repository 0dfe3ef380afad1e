package mx.nortavel.utilerias;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * Lee la respuesta de VerificentrosComentarios (comentarios de un verificentro; sin comentarios: <root></root>).
 * XML: <root><COMENTARIO><NB_COMENTARIO>…</NB_COMENTARIO><FH_COMENTARIO>…</FH_COMENTARIO></COMENTARIO>…</root>
 */
public class XMLParseComentarios extends DefaultHandler {

    public List<XmlValuesComentarios> listvericomentarios = new ArrayList<XmlValuesComentarios>();

    private XmlValuesComentarios actual;
    private final StringBuilder texto = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        texto.setLength(0);
        if (qName.equals("COMENTARIO")) {
            actual = new XmlValuesComentarios();
            listvericomentarios.add(actual);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        texto.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("COMENTARIO")) {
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
            case "NB_COMENTARIO": actual.setcomment(valor); break;
            case "FH_COMENTARIO": actual.setfecha(valor); break;
        }
    }
}
