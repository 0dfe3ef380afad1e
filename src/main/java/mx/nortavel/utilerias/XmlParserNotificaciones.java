package mx.nortavel.utilerias;

import java.util.List;

/*
 * Lee la respuesta de GetNotificacionesUsuario. Sin notificaciones el servicio manda una sola
 * Notificacion vacia (<root><Notificacion/></root>): NotificacionesFragment la muestra como "sin notificaciones".
 * ST_LEIDO es "N" si no se ha leido.
 * XML: <root><Notificacion><ID_NOTIFICACION>7</ID_NOTIFICACION><NB_DESCRIPCION>…</NB_DESCRIPCION>
 *       <FH_NOTIFICACION>…</FH_NOTIFICACION><ST_LEIDO>N</ST_LEIDO></Notificacion>…</root>
 */
public class XmlParserNotificaciones extends XMLParserLista<XmlValuesNotificaciones> {

    public List<XmlValuesNotificaciones> listNotificaciones = lista;

    public XmlParserNotificaciones() {
        super("Notificacion");
    }

    @Override
    protected XmlValuesNotificaciones nuevo() {
        return new XmlValuesNotificaciones();
    }

    @Override
    protected void asigna(XmlValuesNotificaciones actual, String campo, String valor) {
        switch (campo) {
            case "ID_NOTIFICACION": actual.setId(valor); break;
            case "NB_DESCRIPCION": actual.setDesc(valor); break;
            case "FH_NOTIFICACION": actual.setFecha(valor); break;
            case "ST_LEIDO": actual.setLeido(valor); break;
        }
    }
}
