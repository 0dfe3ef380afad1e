/*
 * Turns each COMENTARIO element into an XmlValuesComentarios: XMLParserLista creates the record
 * when the COMENTARIO tag opens, then passes each child's trimmed, non-empty text to asigna, which
 * copies it into the matching field.
 */
package mx.nortavel.utilerias;

import java.util.List;

/*
 * Reads the VerificentrosComentarios response (comments on a verificentro; no comments: <root></root>).
 * XML: <root><COMENTARIO><NB_COMENTARIO>…</NB_COMENTARIO><FH_COMENTARIO>…</FH_COMENTARIO></COMENTARIO>…</root>
 */
public class XMLParseComentarios extends XMLParserLista<XmlValuesComentarios> {

    /**
     * Alias of the inherited lista, not a copy, so it fills as parsing runs.
     */
    public List<XmlValuesComentarios> listvericomentarios = lista;

    public XMLParseComentarios() {
        super("COMENTARIO");
    }

    @Override
    protected XmlValuesComentarios nuevo() {
        return new XmlValuesComentarios();
    }

    @Override
    protected void asigna(XmlValuesComentarios actual, String campo, String valor) {
        switch (campo) {
            case "NB_COMENTARIO": actual.setcomment(valor); break;
            // Any other child tag falls through and is ignored.
            case "FH_COMENTARIO": actual.setfecha(valor); break;
        }
    }
}
