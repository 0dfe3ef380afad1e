package mx.nortavel.utilerias;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * Reads the plates service response (direccionTeIf + PLACA + ".xml"): the tenencias and the infractions.
 * With no debts the service sends an empty TENENCIA, with no infractions an empty INFRACCION: the adapters
 * show "No tiene Adeudos" / "No tiene Infracciones" when NB_ADEUDOS / ID_FOLIO are missing.
 * NB_ADEUDOS holds the years separated by commas ("2021,2022").
 * XML: <root><TENENCIA><NB_ADEUDOS>2021,2022</NB_ADEUDOS></TENENCIA>
 *       <INFRACCION><ID_FOLIO>…</ID_FOLIO><FH_INFRACCION>…</FH_INFRACCION><NB_SITUACION>No pagada</NB_SITUACION>
 *       <NB_MOTIVO>…</NB_MOTIVO><NB_FUNDAMENTO>…</NB_FUNDAMENTO><NB_SANCION>…</NB_SANCION></INFRACCION>…</root>
 */
public class XMLParserAutos extends DefaultHandler {

    public List<XmlValuesAutostenen> listautotenencias = new ArrayList<XmlValuesAutostenen>();
    public List<XmlValuesAutosinfraccion> listautoinfraciones = new ArrayList<XmlValuesAutosinfraccion>();

    private XmlValuesAutostenen tenencia;
    private XmlValuesAutosinfraccion infraccion;
    private final StringBuilder texto = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        texto.setLength(0);
        if (qName.equals("TENENCIA")) {
            tenencia = new XmlValuesAutostenen();
            listautotenencias.add(tenencia);
        } else if (qName.equals("INFRACCION")) {
            infraccion = new XmlValuesAutosinfraccion();
            listautoinfraciones.add(infraccion);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        texto.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String valor = texto.toString().trim();
        texto.setLength(0);
        if (qName.equals("TENENCIA")) {
            tenencia = null;
        } else if (qName.equals("INFRACCION")) {
            infraccion = null;
        } else if (valor.isEmpty()) {
            // An element without text leaves the field at its initial "".
        } else if (tenencia != null && qName.equals("NB_ADEUDOS")) {
            tenencia.setadeudos(valor);
        } else if (infraccion != null) {
            switch (qName) {
                case "ID_FOLIO": infraccion.setfolio(valor); break;
                case "FH_INFRACCION": infraccion.setfecha(valor); break;
                case "NB_SITUACION": infraccion.setsituacion(valor); break;
                case "NB_MOTIVO": infraccion.setmotivo(valor); break;
                case "NB_FUNDAMENTO": infraccion.setfundamento(valor); break;
                case "NB_SANCION": infraccion.setsancion(valor); break;
            }
        }
    }
}
