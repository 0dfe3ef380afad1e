/*
 * Turns each AUTO element into an XmlValuesAutosLocal added to the shared list. XMLParserLista
 * opens a record when the AUTO tag starts and sends each child's trimmed text through asigna,
 * which maps the tag name to one setter.
 */
package mx.nortavel.utilerias;

import java.util.List;

/*
 * Reads the ConsultaAutos response (the user's cars; no cars: <root></root>).
 * NB_COLOR is a color Color.parseColor accepts ("#RRGGBB"); ST_CIRCULA is "S" if it circulates today.
 * XML: <root><AUTO><ID_MARCA>…</ID_MARCA><NB_MODELO>…</NB_MODELO><NU_ANIO>…</NU_ANIO><ID_PLACAS>…</ID_PLACAS>
 *       <NB_REFERENCIA>…</NB_REFERENCIA><NU_HOLOGRAMA>…</NU_HOLOGRAMA><NB_COLOR>#RRGGBB</NB_COLOR>
 *       <ST_CIRCULA>S|N</ST_CIRCULA><NB_MES>…</NB_MES></AUTO>…</root>
 */
public class XMLParserAutosLocal extends XMLParserLista<XmlValuesAutosLocal> {

    /**
     * Alias of lista, not a copy: records added during parsing appear here. It is non-null because
     * the superclass field is set before this initializer runs.
     */
    public List<XmlValuesAutosLocal> listauto = lista;

    public XMLParserAutosLocal() {
        super("AUTO");
    }

    @Override
    protected XmlValuesAutosLocal nuevo() {
        return new XmlValuesAutosLocal();
    }

    @Override
    protected void asigna(XmlValuesAutosLocal actual, String campo, String valor) {
        // Unlisted tags are dropped. A tag repeated inside one AUTO overwrites the earlier value.
        switch (campo) {
            case "ID_MARCA": actual.setid_marca(valor); break;
            case "NB_MODELO": actual.setnb_modelo(valor); break;
            case "NU_ANIO": actual.setnu_anio(valor); break;
            case "ID_PLACAS": actual.setid_placas(valor); break;
            case "NB_REFERENCIA": actual.setnb_referencia(valor); break;
            case "NU_HOLOGRAMA": actual.setnu_holograma(valor); break;
            case "NB_COLOR": actual.setnb_color(valor); break;
            case "ST_CIRCULA": actual.setst_circula(valor); break;
            case "NB_MES": actual.setnb_mes(valor); break;
        }
    }
}
