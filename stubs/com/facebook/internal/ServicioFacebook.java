// Stand-in for the Facebook sign-in service and Graph API behind the Facebook SDK (no such service
// is rebuilt: this is a plain local stand-in). It keeps, in the app's SharedPreferences
// "com.facebook.standin.servicio", the accounts users signed in with (id derived from the e-mail
// they typed, name, e-mail) and the tokens it issued. It answers GET "me" with the fields asked
// for ("fields" parameter, "id,name" by default; "email" only with the email permission) and
// DELETE "me/permissions" by revoking the token; anything else, or an unknown token, is an error.
package com.facebook.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class ServicioFacebook {

    private static final String PREFERENCIAS = "com.facebook.standin.servicio";

    private ServicioFacebook() {}

    /** The running application's context (ActivityThread.currentApplication, also under Robolectric). */
    public static Context contexto() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (Exception e) {
            throw new FacebookException("Facebook: " + e);
        }
        throw new FacebookException("Facebook: the application is not running");
    }

    private static SharedPreferences preferencias() {
        return contexto().getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }

    /**
     * Signs in the account of this e-mail (kept with the name typed, or the e-mail's local part
     * when no name was typed) and issues it a new token with public_profile and the permissions asked.
     */
    public static synchronized AccessToken iniciarSesion(String email, String nombre, Collection<String> permisos) {
        String correo = email.trim();
        String id = idDeCuenta(correo);
        String nombreCompleto = nombre == null ? "" : nombre.trim();
        if (nombreCompleto.isEmpty()) {
            nombreCompleto = correo.contains("@") ? correo.substring(0, correo.indexOf('@')) : correo;
        }
        int espacio = nombreCompleto.indexOf(' ');

        Set<String> concedidos = new LinkedHashSet<>();
        concedidos.add("public_profile");
        if (permisos != null) {
            concedidos.addAll(permisos);
        }
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");

        try {
            JSONObject cuenta = new JSONObject();
            cuenta.put("id", id);
            cuenta.put("name", nombreCompleto);
            cuenta.put("email", correo);
            cuenta.put("first_name", espacio > 0 ? nombreCompleto.substring(0, espacio) : nombreCompleto);
            cuenta.put("last_name", espacio > 0 ? nombreCompleto.substring(espacio + 1).trim() : "");

            JSONObject registro = new JSONObject();
            registro.put("user_id", id);
            registro.put("permissions", new JSONArray(concedidos));

            preferencias().edit()
                    .putString("cuenta." + id, cuenta.toString())
                    .putString("token." + token, registro.toString())
                    .commit();
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return new AccessToken(token, id, concedidos);
    }

    /** Answers one Graph request made with this token: the answer, or {"error": {...}}. */
    public static synchronized JSONObject responder(String token, String ruta, Bundle parametros, String metodo) {
        try {
            JSONObject registro = token == null ? null : leer("token." + token);
            if (registro == null) {
                return error("Invalid OAuth access token.", "OAuthException", 190);
            }
            String camino = ruta == null ? "" : ruta.trim().toLowerCase(Locale.ROOT);
            while (camino.startsWith("/")) camino = camino.substring(1);
            while (camino.endsWith("/")) camino = camino.substring(0, camino.length() - 1);

            if (camino.equals("me") && metodo.equals("GET")) {
                JSONObject cuenta = leer("cuenta." + registro.getString("user_id"));
                if (cuenta == null) {
                    return error("The user does not exist.", "OAuthException", 190);
                }
                String campos = parametros != null && parametros.getString("fields") != null
                        ? parametros.getString("fields") : "id,name";
                boolean conEmail = false;
                JSONArray permisos = registro.getJSONArray("permissions");
                for (int i = 0; i < permisos.length(); i++) {
                    conEmail |= permisos.getString(i).equals("email");
                }
                JSONObject respuesta = new JSONObject();
                for (String campo : campos.split(",")) {
                    campo = campo.trim();
                    if (campo.isEmpty() || !cuenta.has(campo) || (campo.equals("email") && !conEmail)) {
                        continue;
                    }
                    respuesta.put(campo, cuenta.get(campo));
                }
                if (!respuesta.has("id")) {
                    respuesta.put("id", cuenta.getString("id"));
                }
                return respuesta;
            }

            if (camino.equals("me/permissions") && metodo.equals("DELETE")) {
                preferencias().edit().remove("token." + token).commit();
                return new JSONObject().put("success", true);
            }

            return error("Unsupported " + metodo + " request to /" + camino + ".", "GraphMethodException", 100);
        } catch (JSONException e) {
            return error(e.getMessage(), "GraphMethodException", 1);
        }
    }

    /** The account's id: a number derived from its e-mail, so the same e-mail is the same account. */
    private static String idDeCuenta(String correo) {
        UUID uuid = UUID.nameUUIDFromBytes(("facebook:" + correo.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
        return Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
    }

    private static JSONObject leer(String clave) throws JSONException {
        String valor = preferencias().getString(clave, null);
        return valor == null ? null : new JSONObject(valor);
    }

    private static JSONObject error(String mensaje, String tipo, int codigo) {
        try {
            JSONObject detalle = new JSONObject();
            detalle.put("message", mensaje);
            detalle.put("type", tipo);
            detalle.put("code", codigo);
            return new JSONObject().put("error", detalle);
        } catch (JSONException e) {
            throw new FacebookException(mensaje);
        }
    }
}
