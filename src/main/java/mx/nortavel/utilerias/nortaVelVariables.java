package mx.nortavel.utilerias;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by all screens (static fields) and the service addresses.
 * The addresses come from the system property "nortavel.ws" (default http://localhost:8089)
 * and can be changed with setServidor.
 */
public class nortaVelVariables {

    // Service addresses (see setServidor)
    public static String direccionIpWS = "";
    public static String direccionTeIf = "";
    public static String direccionApiAQI = "";
    public static String direccionPoliticaPrivacidad = "";

    static {
        setServidor(System.getProperty("nortavel.ws", "http://localhost:8089"));
    }

    // User and registration
    public static String usuario = "";
    public static String idFB = "";
    public static String idGMAIL = "";
    public static String idReg = "";
    public static String idApp = "";
    public static String primeraVez = "";
    public static String nuAutos = "";

    // Cars and plates
    public static String placa = "";
    public static String infracciones = "";
    public static String isUpdate = "";
    public static String checkNoAutos = "";
    public static boolean isToday = false;
    public static boolean isFormaItem = false;
    public static boolean isUpdateNoAutos = false;
    public static List<XmlValuesAutostenen> listTenencias = new ArrayList<XmlValuesAutostenen>();
    public static List<XmlValuesAutosinfraccion> listInfracciones = new ArrayList<XmlValuesAutosinfraccion>();

    // Calendar (last values shown, used when there is no connection)
    public static String hoyNCircula = "";
    public static String mesVerifica1 = "";
    public static String mesVerifica2 = "";
    public static Drawable imgVerifica1;
    public static Drawable imgVerifica2;

    // Verificentro / corralon picked on the map
    public static String id = "";
    public static String infoverificentros = "";
    public static String NombreV = "";
    public static String DireccionV = "";

    /**
     * Points every address at the base server (e.g. "http://localhost:8089").
     */
    public static void setServidor(String base) {
        direccionIpWS = base;
        direccionTeIf = base + "/placas/";
        direccionApiAQI = base + "/aqi/v1/currentConditions:lookup?key=";
        direccionPoliticaPrivacidad = base + "/privacidad.html";
    }
}
