package mx.nortavel.utilerias;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * Lee la respuesta de GetNotificacionesUsuario. Sin notificaciones el servicio manda una sola
 * Notificacion vacia (<root><Notificacion/></root>): NotificacionesFragment la muestra como "sin notificaciones".
 * ST_LEIDO es "N" si no se ha leido.
 * XML: <root><Notificacion><ID_NOTIFICACION>7</ID_NOTIFICACION><NB_DESCRIPCION>…</NB_DESCRIPCION>
 *       <FH_NOTIFICACION>…</FH_NOTIFICACION><ST_LEIDO>N</ST_LEIDO></Notificacion>…</root>
 */
public class XmlParserNotificaciones extends DefaultHandler {

    public List<XmlValuesNotificaciones> listNotificaciones = new ArrayList<XmlValuesNotificaciones>();

    private XmlValuesNotificaciones actual;
    private final StringBuilder texto = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        texto.setLength(0);
        if (qName.equals("Notificacion")) {
            actual = new XmlValuesNotificaciones();
            listNotificaciones.add(actual);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        texto.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("Notificacion")) {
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
            case "ID_NOTIFICACION": actual.setId(valor); break;
            case "NB_DESCRIPCION": actual.setDesc(valor); break;
            case "FH_NOTIFICACION": actual.setFecha(valor); break;
            case "ST_LEIDO": actual.setLeido(valor); break;
        }
    }
}
