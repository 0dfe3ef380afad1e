package mx.nortavel.utilerias;

/**
 * Un corralon del mapa (XMLParserMarkertCorralones).
 * Los campos empiezan con la literal "" y el parser solo los cambia cuando el elemento trae texto.
 */
public class XMLValuesMarkertCorralones {
    private String id = "";
    private String nombre = "";
    private String dir = "";
    private String calif = "";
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
