package mx.nortavel.utilerias;

import java.util.List;

/*
 * Reads the VerificentrosConsulta response (verificentros within the radius).
 * NU_CALIFICACION has at least 3 chars and no "/" (e.g. "4.5"): the map takes the first 3 of the title;
 * NB_NOMBRE and NB_DIRECCION have no "!". ID_VERIFICENTRO selects the photo (1..171).
 * XML: <root><VERIFICENTRO><ID_VERIFICENTRO>12</ID_VERIFICENTRO><NB_NOMBRE>…</NB_NOMBRE><NB_DIRECCION>…</NB_DIRECCION>
 *       <NU_CALIFICACION>4.5</NU_CALIFICACION><NU_LATITUD>19.43</NU_LATITUD><NU_LONGITUD>-99.13</NU_LONGITUD></VERIFICENTRO>…</root>
 */
public class XMLParserMarkert extends XMLParserLista<XmlValuesMarkert> {

    public List<XmlValuesMarkert> listmarkert = lista;

    public XMLParserMarkert() {
        super("VERIFICENTRO");
    }

    @Override
    protected XmlValuesMarkert nuevo() {
        return new XmlValuesMarkert();
    }

    @Override
    protected void asigna(XmlValuesMarkert actual, String campo, String valor) {
        switch (campo) {
            case "ID_VERIFICENTRO": actual.setid(valor); break;
            case "NB_NOMBRE": actual.setnombre(valor); break;
            case "NB_DIRECCION": actual.setdir(valor); break;
            case "NU_CALIFICACION": actual.setCalif(valor); break;
            case "NU_LATITUD": actual.setlatitud(valor); break;
            case "NU_LONGITUD": actual.setlongitud(valor); break;
        }
    }
}
