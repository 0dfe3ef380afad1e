/*
 * Exercises MainActivity's drawer, share action and rate prompt through Robolectric. abre builds
 * the activity, runs the start-up work posted to the main looper, and discards the intents that
 * start-up started, so a later getNextStartedActivity (through abierta) returns what the test's
 * own tap opened. entrada opens the drawer and clicks a row, idling the looper so that the
 * fragment change or activity start is done before contenido or abierta looks at it. The
 * rate-prompt test depends on the stored LaunchesCount and the static MainActivity.olaunchesCount,
 * which decimoInicio sets before each launch.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mx.nortavel.utilerias.nortaVelVariables;

/** The main screen: the drawer's ten entries, Calendarios, Share and the rate prompt. */
public class MainActivityTest extends AppTestBase {

    private static MainActivity abre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the posted start-up work first means any intents it starts are already queued
        // before the loop below drains them.
        ShadowLooper.idleMainLooper();
        // Start-up's own requests (permissions) are not what the tests look at.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drained
        }
        return main;
    }

    /** Taps the drawer entry, as the user does with the drawer open. */
    private static void entrada(MainActivity main, int posicion) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation so the menu list can be used at once.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        ListView menu = main.findViewById(R.id.list_slidermenu);
        // The row view is taken from the adapter, and both the position and the id passed to the
        // click are the index.
        menu.performItemClick(menu.getAdapter().getView(posicion, null, menu), posicion, posicion);
        // Idling again lets the fragment transaction or the activity start posted by the click
        // finish.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment contenido(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Returns the class name for an explicit intent and the data URI for a browser or store
     * intent; it throws NullPointerException when nothing was started.
     */
    private static String abierta(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    /**
     * Depth-first search for a TextView whose text equals the given one; a match counts only if it
     * is shown, and a hidden match does not stop the search among later siblings.
     */
    private static boolean muestraTexto(View v, String texto) {
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (muestraTexto(((ViewGroup) v).getChildAt(i), texto)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void lasDiezEntradasDelMenu() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = abre();
        ListView menu = main.findViewById(R.id.list_slidermenu);
        // Ten entries, and only position 8 (Perfil) is highlighted.
        assertEquals(10, menu.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(i == 8, ((NavDrawerItem) menu.getAdapter().getItem(i)).isResaltado());
        }

        entrada(main, 0);
        assertTrue(contenido(main) instanceof HomeFragment);
        entrada(main, 1);
        assertTrue(contenido(main) instanceof SesionFragment);
        entrada(main, 4);
        assertTrue(contenido(main) instanceof NotificacionesFragment);
        entrada(main, 8);
        assertTrue(contenido(main) instanceof PerfilFragment);
        entrada(main, 9);
        assertTrue(contenido(main) instanceof OnclickFragment);

        entrada(main, 5);
        assertEquals("https://data.finanzas.cdmx.gob.mx/sma/Consultaciudadana/", abierta(main));
        entrada(main, 6);
        assertEquals("http://infracciones.edomex.gob.mx/", abierta(main));
        entrada(main, 7);
        assertEquals(ServiciosActivity.class.getName(), abierta(main));
        // Once usuario holds an e-mail, entry 1 starts AutosFragment as an activity instead of
        // showing SesionFragment.
        nortaVelVariables.usuario = "tcar.menu@nortavel.mx";
        entrada(main, 1);
        assertEquals(AutosFragment.class.getName(), abierta(main));

        // Mapas without the location permission and no explanation due: it asks at once.
        MainActivity otra = abre();
        entrada(otra, 2);
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION,
                shadowOf(otra).getLastRequestedPermission().requestCode);
        // Mapas without the location permission: the explanation sheet when one is due, which asks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        entrada(main, 2);
        Dialog hoja = ShadowDialog.getLatestDialog();
        assertEquals("nortaVel / Verificentros", ((TextView) hoja.findViewById(R.id.txtTitulo)).getText().toString());
        hoja.findViewById(R.id.btnSi).performClick();
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestCode);
        // With the permission granted, entry 2 skips the sheet and starts MapasPagerActivity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        entrada(main, 2);
        assertEquals(MapasPagerActivity.class.getName(), abierta(main));

        // Calendarios: both calendars in their tabs.
        entrada(main, 3);
        CalendariosPagerActivity calendarios = Robolectric.buildActivity(CalendariosPagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TabLayout tabs = calendarios.findViewById(R.id.tabsCalendarios);
        assertEquals("Verificación", tabs.getTabAt(0).getText().toString());
        assertEquals("Hoy No Circula", tabs.getTabAt(1).getText().toString());
        View raiz = calendarios.getWindow().getDecorView();
        // The tab content appears after the pager lays out its pages, so the test waits for the
        // text to be shown instead of asserting at once.
        espera(() -> muestraTexto(raiz, "Calendario de verificación"));
        tabs.getTabAt(1).select();
        espera(() -> muestraTexto(raiz, "Engomado rosa, terminación 7 y 8"));
    }

    @Test
    public void compartirAbreElSelectorConLaRecomendacion() {
        MainActivity main = abre();
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent selector = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, which carries the text/plain
        // recommendation.
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("text/plain", envio.getType());
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("Permíteme recomendarte esta App, nortaVel"));
    }

    /** The rate dialog on screen, or null. */
    private static Dialog califica() {
        // Looks through every dialog shown so far, since the rate dialog need not be the latest
        // one; only a dialog still showing and holding the rate button counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btnCalifica) != null) {
                return d;
            }
        }
        return null;
    }

    /** A launch in a new process after nine earlier ones. */
    private static MainActivity decimoInicio() {
        // Resets both the static count and the stored count, then adds nine, so the launch that
        // abre performs is the tenth.
        MainActivity.olaunchesCount = 0;
        LaunchesCount.getInstance(RuntimeEnvironment.getApplication()).resetLaunchCount();
        for (int i = 0; i < 9; i++) {
            LaunchesCount.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchCount();
        }
        return abre();
    }

    @Test
    public void pideCalificarEnElDecimoInicio() {
        Context app = RuntimeEnvironment.getApplication();
        decimoInicio();
        Dialog dialogo = califica();
        dialogo.findViewById(R.id.btnRecordar).performClick();
        assertFalse(dialogo.isShowing());

        // The next launch resets the counter and does not ask.
        abre();
        assertEquals(0, LaunchesCount.getInstance(app).getLaunchCount());
        assertNull(califica());

        MainActivity main = decimoInicio();
        califica().findViewById(R.id.btnCalifica).performClick();
        assertNull(califica());
        assertEquals("market://details?id=mx.nortavel.frame", shadowOf(main).getNextStartedActivity().getDataString());
        // Choosing rate opens the store page and stores dontshowagain true, which is why a later
        // tenth launch shows no dialog.
        assertTrue(app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));

        decimoInicio();
        assertNull(califica());
    }
}
