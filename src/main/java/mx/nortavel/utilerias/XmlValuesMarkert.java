/*
 * Holds one map point as six text fields. XMLParserMarkert fills them, and so does
 * XMLParserMarkertCorralones through the XMLValuesMarkertCorralones subclass.
 */
package mx.nortavel.utilerias;

/**
 * A verificentro on the map (XMLParserMarkert).
 * Fields start as the literal "" and the parser only changes them when the element has text.
 */
public class XmlValuesMarkert {
    /**
     * Holds ID_VERIFICENTRO or ID_CORRALON, depending on which parser filled it.
     */
    private String id = "";
    private String nombre = "";
    private String dir = "";
    private String calif = "";
    /**
     * Latitude and longitude stay strings such as "19.43" and "-99.13"; converting them to numbers
     * is left to whoever reads them.
     */
    private String latitud = "";
    private String longitud = "";

    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getnombre() {
        return nombre;
    }

    public void setnombre(String nombre) {
        this.nombre = nombre;
    }

    public String getdir() {
        return dir;
    }

    public void setdir(String dir) {
        this.dir = dir;
    }

    public String getCalif() {
        return calif;
    }

    public void setCalif(String calif) {
        this.calif = calif;
    }

    public String getlatitud() {
        return latitud;
    }

    public void setlatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getlongitud() {
        return longitud;
    }

    public void setlongitud(String longitud) {
        this.longitud = longitud;
    }
}
