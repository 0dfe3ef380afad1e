package mx.nortavel.utilerias;

/**
 * A corralon on the map (XMLParserMarkertCorralones): the same data as a verificentro.
 */
public class XMLValuesMarkertCorralones extends XmlValuesMarkert {
}
