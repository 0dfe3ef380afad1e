// Stand-in for the Facebook SDK's com.facebook.AccessToken: the token a Facebook login issued
// (token text, the account's user id, the granted permissions). The current token is kept in the
// app's SharedPreferences "com.facebook.AccessTokenManager", so it lasts until LoginManager.logOut.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.internal.ServicioFacebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private static final String PREFERENCIAS = "com.facebook.AccessTokenManager";
    private static final String CLAVE_TOKEN_ACTUAL = "token_actual";

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    /**
     * Unlike the SDK's token, which also carries an application id, declined permissions and
     * expiry dates, this one holds only the token text, user id and granted permissions, so it
     * never expires.
     */
    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        String guardado = preferencias().getString(CLAVE_TOKEN_ACTUAL, null);
        if (guardado == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(guardado);
            JSONArray permisos = json.getJSONArray("permissions");
            Set<String> lista = new LinkedHashSet<>();
            for (int i = 0; i < permisos.length(); i++) {
                lista.add(permisos.getString(i));
            }
            return new AccessToken(json.getString("token"), json.getString("user_id"), lista);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = preferencias().edit();
        if (accessToken == null) {
            editor.remove(CLAVE_TOKEN_ACTUAL);
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("token", accessToken.token);
                json.put("user_id", accessToken.userId);
                json.put("permissions", new JSONArray(accessToken.permissions));
                editor.putString(CLAVE_TOKEN_ACTUAL, json.toString());
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        // Only the stored preference changes here; the SDK also notifies AccessTokenTracker
        // listeners when the current token changes.
        editor.commit();
    }

    private static SharedPreferences preferencias() {
        return ServicioFacebook.contexto().getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }
}
