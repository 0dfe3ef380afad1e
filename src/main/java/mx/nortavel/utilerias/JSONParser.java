package mx.nortavel.utilerias;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a JSON by POST and returns the JSON of the response.
 */
public class JSONParser {

    /**
     * POSTs jsonObject to url (Content-Type application/json). Returns the response as a JSONObject;
     * also for an error status (e.g. 400 with {"error":{...}}), so the caller can read "error".
     * Returns null if there is no connection or the response is not JSON.
     */
    public JSONObject uploadToServer(String url, JSONObject jsonObject) {
        HttpURLConnection conexion = null;
        try {
            conexion = (HttpURLConnection) new URL(url).openConnection();
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            conexion.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conexion.setRequestProperty("Accept", "application/json");
            OutputStream salida = conexion.getOutputStream();
            salida.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            salida.close();

            InputStream entrada = conexion.getResponseCode() < 400 ? conexion.getInputStream() : conexion.getErrorStream();
            if (entrada == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = entrada.read(buffer)) != -1) {
                bytes.write(buffer, 0, leidos);
            }
            entrada.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }
}
