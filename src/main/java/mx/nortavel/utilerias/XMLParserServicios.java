/*
 * Builds one XmlValuesServicios for each SERVICIO element, whichever of the two services sent it.
 * XMLParserLista opens the record on the SERVICIO tag, and asigna stores each child's trimmed text
 * by tag name. Values stay as strings: dates, coordinates and ratings are not parsed here.
 */
package mx.nortavel.utilerias;

import java.util.List;

/*
 * Reads the user's service list (ConsultaTramite from Tutranky and ConsultaServicio from Verifickar).
 * ST_SERVICIO is "Activo", "Cancelado" or "Realizado"; no services: <root></root>.
 * XML: <root><SERVICIO><ID_SERVICIO>…</ID_SERVICIO><NB_MODELO>…</NB_MODELO><ID_PLACAS>…</ID_PLACAS><NB_CITA>…</NB_CITA>
 *       <FH_SERVICIO>…</FH_SERVICIO><FH_REGISTRO>…</FH_REGISTRO><ST_SERVICIO>Activo</ST_SERVICIO>
 *       <NU_LATITUD_R>…</NU_LATITUD_R><NU_LONGITUD_R>…</NU_LONGITUD_R><NU_LATITUD_E>…</NU_LATITUD_E><NU_LONGITUD_E>…</NU_LONGITUD_E>
 *       <NB_ESTATUS>…</NB_ESTATUS><NB_CONDUCTOR>…</NB_CONDUCTOR><NU_CALIFICACION>…</NU_CALIFICACION>
 *       <NU_CALIFICACION_S>…</NU_CALIFICACION_S></SERVICIO>…</root>
 */
public class XMLParserServicios extends XMLParserLista<XmlValuesServicios> {

    /**
     * Same list instance as lista; read it once parsing has finished.
     */
    public List<XmlValuesServicios> listservicios = lista;

    public XMLParserServicios() {
        super("SERVICIO");
    }

    @Override
    protected XmlValuesServicios nuevo() {
        return new XmlValuesServicios();
    }

    @Override
    protected void asigna(XmlValuesServicios actual, String campo, String valor) {
        // A tag not listed here, or one with blank text, leaves the field at its initial empty
        // string.
        switch (campo) {
            case "ID_SERVICIO": actual.setServicioId(valor); break;
            case "NB_MODELO": actual.setModelo(valor); break;
            case "ID_PLACAS": actual.setPlacas(valor); break;
            case "NB_CITA": actual.setCita(valor); break;
            case "FH_SERVICIO": actual.setFServicio(valor); break;
            case "FH_REGISTRO": actual.setFRegistro(valor); break;
            // ST_SERVICIO and NB_ESTATUS feed two separate fields, estatus and nbEstatus, so these
            // two cases must not be swapped.
            case "ST_SERVICIO": actual.setEstatus(valor); break;
            // The _R and _E coordinate pairs are kept apart, in latR/lngR and latE/lngE.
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
