package mx.nortavel.utilerias;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Downloads the XML of the services (GET, or POST for a request that carries a password) and reads
 * it with DOM.
 */
public class XMLParser {

    /**
     * GET of the URL as the screens build it (with unencoded XML in the query, e.g.
     * "?xmlparam=<root><accion>C</accion>..."). Returns the body as text, or null on failure.
     */
    public String getXmlFromUrl(String url) {
        return descarga(url, false);
    }

    /**
     * The same request as getXmlFromUrl, sent as a POST: the query ("xmlparam=...") goes in the
     * form-encoded body, so a password it carries stays out of the URL and the logs that keep it.
     */
    public String postXmlToUrl(String url) {
        return descarga(url, true);
    }

    private String descarga(String url, boolean post) {
        HttpURLConnection conexion = null;
        try {
            int pregunta = url.indexOf('?');
            if (post && pregunta >= 0) {
                conexion = (HttpURLConnection) new URL(codificaUrl(url.substring(0, pregunta))).openConnection();
                conexion.setRequestMethod("POST");
                conexion.setDoOutput(true);
                conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream salida = conexion.getOutputStream();
                salida.write(codificaUrl(url.substring(pregunta + 1)).getBytes(StandardCharsets.UTF_8));
                salida.close();
            } else {
                conexion = (HttpURLConnection) new URL(codificaUrl(url)).openConnection();
                conexion.setRequestMethod("GET");
            }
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
     * Encodes (%XX in UTF-8) only the characters a URL cannot carry (spaces, <, >, ", #,
     * non-ASCII...). Already encoded text (%3C...) and the separators (?, &, =, /) stay as they are.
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
     * Parses the XML into a Document. Returns null if the text is null or not valid XML.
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
     * Text of the first element with that name inside item, or "" if there is none.
     */
    public String getValue(Element item, String str) {
        Node n = item.getElementsByTagName(str).item(0);
        return n == null ? "" : n.getTextContent();
    }
}
