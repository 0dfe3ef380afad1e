package mx.nortavel.utilerias;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * Lee la respuesta de ConsultaAutos (los autos del usuario; sin autos: <root></root>).
 * NB_COLOR es un color que acepta Color.parseColor ("#RRGGBB"); ST_CIRCULA es "S" si circula hoy.
 * XML: <root><AUTO><ID_MARCA>…</ID_MARCA><NB_MODELO>…</NB_MODELO><NU_ANIO>…</NU_ANIO><ID_PLACAS>…</ID_PLACAS>
 *       <NB_REFERENCIA>…</NB_REFERENCIA><NU_HOLOGRAMA>…</NU_HOLOGRAMA><NB_COLOR>#RRGGBB</NB_COLOR>
 *       <ST_CIRCULA>S|N</ST_CIRCULA><NB_MES>…</NB_MES></AUTO>…</root>
 */
public class XMLParserAutosLocal extends DefaultHandler {

    public List<XmlValuesAutosLocal> listauto = new ArrayList<XmlValuesAutosLocal>();

    private XmlValuesAutosLocal actual;
    private final StringBuilder texto = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        texto.setLength(0);
        if (qName.equals("AUTO")) {
            actual = new XmlValuesAutosLocal();
            listauto.add(actual);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        texto.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("AUTO")) {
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
