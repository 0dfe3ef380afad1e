package mx.nortavel.utilerias;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Estado compartido por todas las pantallas (campos estaticos) y direcciones de los servicios.
 * Las direcciones salen de la propiedad de sistema "nortavel.ws" (por omision http://localhost:8089)
 * y se pueden cambiar con setServidor.
 */
public class nortaVelVariables {

    // Direcciones de los servicios (ver setServidor)
    public static String direccionIpWS = "";
    public static String direccionTeIf = "";
    public static String direccionApiAQI = "";
    public static String direccionPoliticaPrivacidad = "";

    static {
        setServidor(System.getProperty("nortavel.ws", "http://localhost:8089"));
    }

    // Usuario y registro
    public static String usuario = "";
    public static String idFB = "";
    public static String idGMAIL = "";
    public static String idReg = "";
    public static String idApp = "";
    public static String primeraVez = "";
    public static String nuAutos = "";

    // Autos y placas
    public static String placa = "";
    public static String infracciones = "";
    public static String isUpdate = "";
    public static String checkNoAutos = "";
    public static boolean isToday = false;
    public static boolean isFormaItem = false;
    public static boolean isUpdateNoAutos = false;
    public static List<XmlValuesAutostenen> listTenencias = new ArrayList<XmlValuesAutostenen>();
    public static List<XmlValuesAutosinfraccion> listInfracciones = new ArrayList<XmlValuesAutosinfraccion>();

    // Calendario (ultimos valores mostrados, para cuando no hay conexion)
    public static String hoyNCircula = "";
    public static String mesVerifica1 = "";
    public static String mesVerifica2 = "";
    public static Drawable imgVerifica1;
    public static Drawable imgVerifica2;

    // Verificentro / corralon elegido en el mapa
    public static String id = "";
    public static String infoverificentros = "";
    public static String NombreV = "";
    public static String DireccionV = "";

    /**
     * Apunta todas las direcciones al servidor base (p. ej. "http://localhost:8089").
     */
    public static void setServidor(String base) {
        direccionIpWS = base;
        direccionTeIf = base + "/placas/";
        direccionApiAQI = base + "/aqi/v1/currentConditions:lookup?key=";
        direccionPoliticaPrivacidad = base + "/privacidad.html";
    }
}
