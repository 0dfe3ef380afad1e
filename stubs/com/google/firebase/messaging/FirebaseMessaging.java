// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging: hands
// out this installation's device token. The token is made once (from random UUIDs) and kept in
// the app's SharedPreferences "com.google.firebase.messaging", so every later call, and every
// later start of the app, gets the same one. The app context comes from the running application
// (ActivityThread.currentApplication, which also answers under Robolectric).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFERENCIAS = "com.google.firebase.messaging";
    private static final String CLAVE_TOKEN = "token";

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {}

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** A completed Task with this installation's token, or with the reason it could not be read. */
    public Task<String> getToken() {
        try {
            return Tasks.forResult(tokenDeEstaInstalacion());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static synchronized String tokenDeEstaInstalacion() throws Exception {
        SharedPreferences preferencias = contextoApp().getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        String token = preferencias.getString(CLAVE_TOKEN, null);
        if (token == null) {
            // Shape of an FCM token: an installation id, a colon, then the registration part.
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91b"
                    + UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            preferencias.edit().putString(CLAVE_TOKEN, token).commit();
        }
        return token;
    }

    private static Context contextoApp() throws Exception {
        Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (app == null) {
            throw new IllegalStateException("FirebaseMessaging: the application is not running");
        }
        return (Context) app;
    }
}
