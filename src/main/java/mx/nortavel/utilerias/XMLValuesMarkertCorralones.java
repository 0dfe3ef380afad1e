package mx.nortavel.utilerias;

/**
 * Un corralon del mapa (XMLParserMarkertCorralones): los mismos datos que un verificentro.
 */
public class XMLValuesMarkertCorralones extends XmlValuesMarkert {
}
