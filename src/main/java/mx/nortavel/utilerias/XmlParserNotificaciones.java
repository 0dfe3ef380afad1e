package mx.nortavel.utilerias;

import java.util.List;

/*
 * Reads the GetNotificacionesUsuario response. With no notifications the service sends one
 * empty Notificacion (<root><Notificacion/></root>): NotificacionesFragment shows it as "no notifications".
 * ST_LEIDO is "N" if it has not been read.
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
