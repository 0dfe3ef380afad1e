/*
 * Checks the profile screen at drawer entry 8 in both states of the loginVerifica preferences.
 * With a stored e-mail the screen shows the account, the car count and the version, opens the
 * privacy page in a browser and signs out through a confirmation dialog. With nothing stored, the
 * account rows and the sign-out card are hidden. perfil and abrePerfil are the shared setup, and
 * preferences are written before abrePerfil builds the activity.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mx.nortavel.utilerias.nortaVelVariables;

/** Perfil from the drawer: the account, the version, the privacy page and Cerrar sesión. */
public class PerfilFragmentTest extends AppTestBase {

    private static SharedPreferences perfil() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE);
    }

    private static MainActivity abrePerfil() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abreMenu(main, 8);
        return main;
    }

    @Test
    public void conSesionMuestraLaCuentaYCierraLaSesion() {
        // The profile an earlier log in left on the device.
        perfil().edit().putString("PRIMERA_VEZ", "N").putString("ID_EMAIL", "perfil@nortavel.mx")
                .putString("NU_AUTOS", "2").commit();
        MainActivity main = abrePerfil();

        assertEquals("perfil@nortavel.mx", ((TextView) main.findViewById(R.id.txtEmail)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.txtAutos)).getText().toString());
        assertEquals("nortaVel Versión 1.0", ((TextView) main.findViewById(R.id.txtversion)).getText().toString());

        main.findViewById(R.id.olayoutPoliticas).performClick();
        // The privacy row fires an ACTION_VIEW intent for the test server's page, so the page
        // opens outside the app.
        Intent navegador = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals(servidor.base() + "/privacidad.html", navegador.getDataString());

        main.findViewById(R.id.btnCerrarSesionIr).performClick();
        assertEquals("¿Desea cerrar su sesión?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtPregunta)).getText().toString());
        // Confirming ends the session: the in-memory usuario and the stored ID_EMAIL both become
        // empty strings rather than being removed, and the content returns to HomeFragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSi).performClick();

        esperaToast("Su sesión se ha cerrado correctamente.");
        espera(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        assertEquals("", nortaVelVariables.usuario);
        assertEquals("", perfil().getString("ID_EMAIL", null));
    }

    @Test
    public void sinSesionOcultaLasFilasDeLaCuenta() {
        // Nothing is written to loginVerifica, so there is no account to show.
        MainActivity main = abrePerfil();

        assertEquals(View.GONE, main.findViewById(R.id.layoutCuenta).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutAutosRegistrados).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.olayoutPropiedadesCuenta).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cardviewBtnCerrasesion).getVisibility());
        // isShown also needs every ancestor to be visible, so the privacy row is really on screen
        // and not just set VISIBLE.
        assertTrue(main.findViewById(R.id.olayoutPoliticas).isShown());
    }
}
