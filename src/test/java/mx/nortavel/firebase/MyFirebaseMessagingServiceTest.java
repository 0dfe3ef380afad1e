/*
 * Drives the messaging service with hand-built push intents under Robolectric and checks three
 * results together: the posted notification, the bell count stored in the countNotifications
 * preferences, and the bell icon of an open MainActivity. Each push goes through llegaPush, which
 * starts the service once and idles the main looper before any assertion runs. The test first
 * sends a push with no count field, then pushes whose data the replacement server builds.
 */
package mx.nortavel.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mx.nortavel.frame.AppTestBase;
import mx.nortavel.frame.MainActivity;
import mx.nortavel.frame.R;
import mx.nortavel.frame.SplashScreen;

/** Push: a data message becomes a notification, the bell count is stored and the open main screen follows it. */
public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * Copies each map entry into a string extra on an intent with the messaging event action, the
     * way a data message's fields arrive. startCommand then runs the service's start command once,
     * with flags 0 and start id 1.
     */
    private static void llegaPush(Map<String, String> datos) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Map.Entry<String, String> e : datos.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Runs the work the service posted to the main looper, so the caller's assertions see its
        // effects.
        ShadowLooper.idleMainLooper();
    }

    private static int campana() {
        // Reads which drawable resource the static MainActivity.fab was last set from, so the bell
        // is checked by resource id. A MainActivity must already be built, because AppTestBase
        // leaves fab null.
        return shadowOf(MainActivity.fab.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void elMensajeSeNotificaYLaCampanaSigueLaCuenta() {
        Application app = RuntimeEnvironment.getApplication();
        String correo = "push.campana@nortavel.test";
        // Written before the activity is built, so MainActivity finds them while it is set up;
        // with no count yet, the bell starts at campana_0.
        app.getSharedPreferences("loginVerifica", Context.MODE_PRIVATE).edit()
                .putString("PRIMERA_VEZ", "N").putString("ID_EMAIL", correo).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.drawable.campana_0, campana());

        // Without nuCampanita: a notification, but no count stored and no broadcast.
        SharedPreferences cuenta = app.getSharedPreferences("countNotifications", Context.MODE_PRIVATE);
        // The broadcast count before the push, so later checks compare by difference and ignore
        // broadcasts sent during setup.
        int avisos = shadowOf(app).getBroadcastIntents().size();
        llegaPush(Map.of("message", "Mensaje sin contador"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Entry 0 is read as the notification of the latest push, and its text is the message
        // field.
        assertEquals("Mensaje sin contador", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        assertFalse(cuenta.contains("nu_campanita"));
        assertEquals(avisos, shadowOf(app).getBroadcastIntents().size());

        // The server records a notification for this user and returns the data map a push would
        // carry; after this first call the stored count is "1".
        Map<String, String> datos = servidor.enviaNotificacion(correo, "Tu auto verifica este mes");
        llegaPush(datos);
        // Exactly one broadcast more, which the push without a count did not send.
        assertEquals(avisos + 1, shadowOf(app).getBroadcastIntents().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tu auto verifica este mes", shadowOf(n).getContentText());
        // Tapping the notification opens SplashScreen, not MainActivity.
        Intent alTocar = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), alTocar.getComponent().getClassName());
        assertEquals("1", cuenta.getString("nu_campanita", null));
        assertEquals(R.drawable.campana_not1, campana());

        // Five more notifications are queued on the server, but only the last map is delivered.
        // The stored "6" therefore comes from the message data, not from counting pushes on the
        // device, and a count of 6 shows campana_not5mas.
        for (int i = 2; i <= 6; i++) {
            datos = servidor.enviaNotificacion(correo, "Aviso " + i);
        }
        llegaPush(datos);
        assertEquals("6", cuenta.getString("nu_campanita", null));
        assertEquals(R.drawable.campana_not5mas, campana());
    }
}
