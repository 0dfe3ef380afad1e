/*
 * Base for the app's Robolectric tests. Before every test it resets static state that lives for
 * the whole process, so tests do not depend on their order, and it gives helpers that drive
 * screens and wait for results that arrive later. The replacement server starts once per JVM and
 * stays in a static field. On that first run the non-final static fields of nortaVelVariables are
 * saved; each test restores them, points the app at the server's port and clears MainActivity's
 * counters and fab. Subclasses use servidor directly to seed users, cars and notifications and to
 * read the requests it received.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mx.nortavel.stubs.ReplacementServer;
import mx.nortavel.utilerias.nortaVelVariables;

/**
 * Shared setup: the replacement server on a free local port, nortaVelVariables pointed at it, and
 * the app's static state put back to its start values before every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so one server serves every test in the JVM; null means it has not started yet.
     */
    protected static ReplacementServer servidor;
    /**
     * Start values of nortaVelVariables' non-final static fields, read once before any test
     * changes them.
     */
    private static final Map<Field, Object> inicial = new HashMap<>();

    @Before
    public void preparaApp() throws Exception {
        if (servidor == null) {
            // Port 0 lets the server take a free port; the real number is read later through
            // port().
            servidor = ReplacementServer.start(0);
            for (Field f : nortaVelVariables.class.getDeclaredFields()) {
                // Only static fields are read, with null as the receiver; final ones are skipped
                // because reflection cannot set them back.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    inicial.put(f, f.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> e : inicial.entrySet()) {
            Object valor = e.getValue();
            // List fields always get a new empty ArrayList rather than the saved object, so a list
            // that an earlier test filled is not shared; any other value is set back as saved.
            e.getKey().set(null, valor instanceof List ? new ArrayList<>() : valor);
        }
        // Set on every test, after the saved values are back, so the app talks to this run's
        // server.
        nortaVelVariables.setServidor("http://localhost:" + servidor.port());
        // These MainActivity statics are not part of the snapshot, so they are reset here; fab is
        // null until a MainActivity sets it.
        MainActivity.olaunchesCount = 0;
        MainActivity.iCampanita = 0;
        MainActivity.fab = null;
    }

    /** Runs the main looper until the condition holds, as the app's executors post back to it. */
    protected static void espera(BooleanSupplier condicion) {
        // 15 s deadline. The condition is tested before anything runs, so a condition that already
        // holds returns at once; otherwise each round runs pending main-looper tasks and sleeps 20
        // ms so background threads can post their results.
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                fail("the expected state did not come within 15 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again and keeps polling until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Opens MainActivity's drawer and clicks its entry at this position (displayView order). */
    protected static void abreMenu(MainActivity main, int posicion) {
        androidx.drawerlayout.widget.DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so one idle is enough before the click.
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        // Fires the list's item click for this position as a tap would, which selects a drawer
        // entry by its place in the list.
        org.robolectric.Shadows.shadowOf((android.widget.ListView) main.findViewById(R.id.list_slidermenu))
                .performItemClick(posicion);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a Toast with exactly this text. */
    protected static void esperaToast(String texto) {
        espera(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A signed-in user (as after login) with the given cars already on the server. */
    protected static void entraConAutos(String email, String... placas) {
        servidor.registraUsuario(email, "Secreta123");
        for (String placa : placas) {
            // An empty string back from agregaAuto means the server accepted the car; every plate
            // gets the same make, model, year, color and last field.
            assertEquals("", servidor.agregaAuto(email, placa, "Chevrolet", "Aveo", "2015", "Gris", "1"));
        }
        // Sets the signed-in user and car count directly, without going through the login screen.
        nortaVelVariables.usuario = email;
        nortaVelVariables.nuAutos = String.valueOf(placas.length);
    }

    /** The device's last GPS fix. */
    protected static void ubicacion(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Sets the shadow's last known GPS location; tests that need the location read must grant
        // the permission themselves.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Casts the view to TextView, so a missing id or a view of another kind throws instead of
     * returning text.
     */
    protected static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
