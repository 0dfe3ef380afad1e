package mx.nortavel.utilerias;

import java.util.List;

/*
 * Reads the ConsultaCalendario response; keeps only NO_CIRCULA (NB_TERMINACION of VERIFICA_MES is ignored).
 * NB_TERMINACION is "H1", "H2", "1 y 2", "3 y 4", "5 y 6", "7 y 8", "9 y 0" or "Foraneo".
 * XML: <root><VERIFICA_MES><NB_TERMINACION>…</NB_TERMINACION><NB_MES>…</NB_MES></VERIFICA_MES>…<FECHA><NB_FECHA>…</NB_FECHA></FECHA>
 *       <NO_CIRCULA><NB_TERMINACION>1 y 2</NB_TERMINACION><NB_COMENTARIO>…</NB_COMENTARIO></NO_CIRCULA>…</root>
 */
public class XMLParserNoCircula extends XMLParserLista<XmlValuesNoCircula> {

    public List<XmlValuesNoCircula> listnocircula = lista;

    public XMLParserNoCircula() {
        super("NO_CIRCULA");
    }

    @Override
    protected XmlValuesNoCircula nuevo() {
        return new XmlValuesNoCircula();
    }

    @Override
    protected void asigna(XmlValuesNoCircula actual, String campo, String valor) {
        switch (campo) {
            case "NB_TERMINACION": actual.setTerminacion(valor); break;
            case "NB_COMENTARIO": actual.setComentario(valor); break;
        }
    }
}
