/*
 * Collects each CORRALON element as an XMLValuesMarkertCorralones. That type reuses every field of
 * XmlValuesMarkert, so a corralon lands in the same fields as a verificentro record.
 */
package mx.nortavel.utilerias;

import java.util.List;

/*
 * Reads the CorralonesConsulta response (corralones within the radius).
 * NU_CALIFICACION has at least 3 chars and no "/" (e.g. "4.0"); NB_NOMBRE and NB_DIRECCION have no "!".
 * XML: <root><CORRALON><ID_CORRALON>3</ID_CORRALON><NB_NOMBRE>…</NB_NOMBRE><NB_DIRECCION>…</NB_DIRECCION>
 *       <NU_CALIFICACION>4.0</NU_CALIFICACION><NU_LATITUD>19.43</NU_LATITUD><NU_LONGITUD>-99.13</NU_LONGITUD></CORRALON>…</root>
 */
public class XMLParserMarkertCorralones extends XMLParserLista<XMLValuesMarkertCorralones> {

    public List<XMLValuesMarkertCorralones> listmarkertcorralones = lista;

    public XMLParserMarkertCorralones() {
        // The name is compared with equals, so the tag must be exactly CORRALON in this case. Any
        // other spelling yields an empty list.
        super("CORRALON");
    }

    @Override
    protected XMLValuesMarkertCorralones nuevo() {
        return new XMLValuesMarkertCorralones();
    }

    @Override
    protected void asigna(XMLValuesMarkertCorralones actual, String campo, String valor) {
        switch (campo) {
            // ID_CORRALON goes into the same id field that ID_VERIFICENTRO fills for
            // verificentros.
            case "ID_CORRALON": actual.setid(valor); break;
            case "NB_NOMBRE": actual.setnombre(valor); break;
            case "NB_DIRECCION": actual.setdir(valor); break;
            case "NU_CALIFICACION": actual.setCalif(valor); break;
            case "NU_LATITUD": actual.setlatitud(valor); break;
            case "NU_LONGITUD": actual.setlongitud(valor); break;
        }
    }
}
