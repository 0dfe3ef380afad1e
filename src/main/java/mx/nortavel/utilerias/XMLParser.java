package mx.nortavel.utilerias;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Descarga el XML de los servicios (GET) y lo lee con DOM.
 */
public class XMLParser {

    /**
     * GET de la URL tal como la arman las pantallas (con XML sin codificar en la consulta, p. ej.
     * "?xmlparam=<root><accion>C</accion>..."). Devuelve el cuerpo como texto, o null si falla.
     */
    public String getXmlFromUrl(String url) {
        HttpURLConnection conexion = null;
        try {
            conexion = (HttpURLConnection) new URL(codificaUrl(url)).openConnection();
            conexion.setRequestMethod("GET");
            if (conexion.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream entrada = conexion.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = entrada.read(buffer)) != -1) {
                bytes.write(buffer, 0, leidos);
            }
            entrada.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }

    /**
     * Codifica (%XX en UTF-8) solo los caracteres que una URL no puede llevar (espacios, <, >, ", #,
     * no ASCII...). Lo que ya viene codificado (%3C...) y los separadores (?, &, =, /) quedan igual.
     */
    static String codificaUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c < 128 && (Character.isLetterOrDigit(c) || "-_.!~*'();/?:@&=+$,".indexOf(c) >= 0)) {
                sb.append(c);
            } else if (c == '%' && i + 2 < url.length()
                    && Character.digit(url.charAt(i + 1), 16) >= 0 && Character.digit(url.charAt(i + 2), 16) >= 0) {
                sb.append(c);
            } else {
                int cp = url.codePointAt(i);
                i += Character.charCount(cp) - 1;
                for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
                    sb.append('%').append(String.format("%02X", b & 0xFF));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Convierte el XML en Document. Devuelve null si el texto es null o no es XML valido.
     */
    public Document getDomElement(String xml) {
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            return db.parse(is);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Texto del primer elemento con ese nombre dentro de item, o "" si no existe.
     */
    public String getValue(Element item, String str) {
        Node n = item.getElementsByTagName(str).item(0);
        return n == null ? "" : n.getTextContent();
    }
}
