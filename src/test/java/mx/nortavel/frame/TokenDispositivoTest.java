/*
 * Builds MainActivity against the test server and checks two start-up effects. The Firebase device
 * token ends up in both the loginVerifica and SesionFragment preference files, and the server's
 * version answer is stored as ID_APP. When the server publishes a different version, a second
 * MainActivity shows an update dialog, and its Yes button opens the store. The published version
 * is restored in a finally block so later tests see the default.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's start: the device token reaches ActualizaUsuarioRegID; a newer published version shows the update sheet. */
public class TokenDispositivoTest extends AppTestBase {

    private static SharedPreferences preferencias(String nombre) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(nombre, Context.MODE_PRIVATE);
    }

    /**
     * Scans every dialog Robolectric has recorded and returns the one that is still showing and
     * holds the version label. Returns null when none is showing.
     */
    private static Dialog hojaActualizar() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.lblVersionUpdate) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void registraElTokenYMuestraLaHojaSiLaVersionPublicadaEsOtra() {
        // The result is read directly from the Task, which succeeds only if the token task is
        // already complete here.
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        Robolectric.buildActivity(MainActivity.class).setup();
        // ID_APP is the server's answer: stored only once ActualizaUsuarioRegID accepted the token.
        espera(() -> "1.0".equals(preferencias("loginVerifica").getString("ID_APP", null)));
        assertEquals(token, preferencias("loginVerifica").getString("ID_REG", ""));
        assertEquals(token, preferencias("SesionFragment").getString("registration_id", ""));
        // While the published version matches the app's, no update sheet is shown.
        assertNull(hojaActualizar());

        // From here on, start-up sees a published version that differs from the stored one.
        servidor.setVersionPublicada("2.0");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            espera(() -> hojaActualizar() != null);
            Dialog hoja = hojaActualizar();
            assertEquals("2.0", ((TextView) hoja.findViewById(R.id.lblVersionUpdate)).getText().toString());
            hoja.findViewById(R.id.btnSi).performClick();
            Intent tienda = shadowOf(main).getNextStartedActivity();
            // The Yes button starts an intent whose data is the store page for the app's package.
            assertEquals("market://details?id=mx.nortavel.frame", tienda.getDataString());
        } finally {
            servidor.setVersionPublicada("1.0");
        }
    }
}
