package mx.nortavel.utilerias;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * Lee la lista de servicios del usuario (ConsultaTramite de Tutranky y ConsultaServicio de Verifickar).
 * ST_SERVICIO es "Activo", "Cancelado" o "Realizado"; sin servicios: <root></root>.
 * XML: <root><SERVICIO><ID_SERVICIO>…</ID_SERVICIO><NB_MODELO>…</NB_MODELO><ID_PLACAS>…</ID_PLACAS><NB_CITA>…</NB_CITA>
 *       <FH_SERVICIO>…</FH_SERVICIO><FH_REGISTRO>…</FH_REGISTRO><ST_SERVICIO>Activo</ST_SERVICIO>
 *       <NU_LATITUD_R>…</NU_LATITUD_R><NU_LONGITUD_R>…</NU_LONGITUD_R><NU_LATITUD_E>…</NU_LATITUD_E><NU_LONGITUD_E>…</NU_LONGITUD_E>
 *       <NB_ESTATUS>…</NB_ESTATUS><NB_CONDUCTOR>…</NB_CONDUCTOR><NU_CALIFICACION>…</NU_CALIFICACION>
 *       <NU_CALIFICACION_S>…</NU_CALIFICACION_S></SERVICIO>…</root>
 */
public class XMLParserServicios extends DefaultHandler {

    public List<XmlValuesServicios> listservicios = new ArrayList<XmlValuesServicios>();

    private XmlValuesServicios actual;
    private final StringBuilder texto = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        texto.setLength(0);
        if (qName.equals("SERVICIO")) {
            actual = new XmlValuesServicios();
            listservicios.add(actual);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        texto.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("SERVICIO")) {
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
            case "ID_SERVICIO": actual.setServicioId(valor); break;
            case "NB_MODELO": actual.setModelo(valor); break;
            case "ID_PLACAS": actual.setPlacas(valor); break;
            case "NB_CITA": actual.setCita(valor); break;
            case "FH_SERVICIO": actual.setFServicio(valor); break;
            case "FH_REGISTRO": actual.setFRegistro(valor); break;
            case "ST_SERVICIO": actual.setEstatus(valor); break;
            case "NU_LATITUD_R": actual.setLatR(valor); break;
            case "NU_LONGITUD_R": actual.setLngR(valor); break;
            case "NU_LATITUD_E": actual.setLatE(valor); break;
            case "NU_LONGITUD_E": actual.setLngE(valor); break;
            case "NB_ESTATUS": actual.setNBEstatus(valor); break;
            case "NB_CONDUCTOR": actual.setConductor(valor); break;
            case "NU_CALIFICACION": actual.setCalificacion(valor); break;
            case "NU_CALIFICACION_S": actual.setCalificacionS(valor); break;
        }
    }
}
