/*
 * Drives the notifications screen under Robolectric against the test server in servidor. Each test
 * seeds notices with servidor.enviaNotificacion, builds MainActivity through abreMain, opens
 * drawer entry 4 and waits in esperaFilas until the RecyclerView has the expected rows laid out.
 * Time moves only when avanza idles the main looper, so swipes, dialogs and server replies all
 * advance through these calls, in order. desliza and pideBorrar send real touch streams to reach
 * the delete confirmation, and delServidor reads the server's list directly. The state the tests
 * share is the loginVerifica and countNotifications preference files and nortaVelVariables.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mx.nortavel.utilerias.nortaVelVariables;

/** The notifications screen: the list from the bell or the drawer, and swipe to delete. */
public class NotificacionesFragmentTest extends AppTestBase {

    /**
     * Writes PRIMERA_VEZ as N before the activity is built, so setup sees it. A null correo writes
     * no ID_EMAIL, which is how the signed-out case is made. commit is synchronous, so the values
     * are stored before buildActivity runs.
     */
    private static MainActivity abreMain(String correo) {
        android.content.SharedPreferences.Editor perfil = RuntimeEnvironment.getApplication()
                .getSharedPreferences("loginVerifica", Context.MODE_PRIVATE).edit().putString("PRIMERA_VEZ", "N");
        if (correo != null) {
            perfil.putString("ID_EMAIL", correo);
        }
        perfil.commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The bell counter is stored as a string; this is null when nothing has been written yet.
     */
    private static String cuenta() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("countNotifications", Context.MODE_PRIVATE)
                .getString("nu_campanita", null);
    }

    /**
     * Robolectric's paused main looper runs posted work only when idled, so this moves the clock
     * by ms and runs everything due by then.
     */
    private static void avanza(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the list shows this many rows, laid out. */
    private static RecyclerView esperaFilas(MainActivity main, int filas) {
        // Each poll first advances 50 ms so adapter updates and layout passes can run. The check
        // needs the adapter count, the attached children and a GONE loading overlay all to agree,
        // so a list that is still loading or not yet laid out does not count as done.
        espera(() -> {
            avanza(50);
            RecyclerView lista = main.findViewById(R.id.listNotifica);
            return lista != null && lista.getAdapter() != null && lista.getAdapter().getItemCount() == filas
                    && lista.getChildCount() == filas && main.findViewById(R.id.olayoutVistaCarga).getVisibility() == View.GONE;
        });
        return main.findViewById(R.id.listNotifica);
    }

    /**
     * Reads the child at a screen position, not an adapter position, so fila matches the data
     * order only while every row fits on screen.
     */
    private static String texto(RecyclerView lista, int fila) {
        return ((TextView) lista.getChildAt(fila).findViewById(R.id.lblNotificacion)).getText().toString();
    }

    /**
     * Builds a one-pointer event whose down time and event time are both now; MotionEvent.obtain
     * takes the event from a pool, so it is recycled after dispatch.
     */
    private static void toca(View v, int accion, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, accion, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Slides the row to the left with the finger, as a user would, and lets it settle. */
    private static void desliza(RecyclerView lista, int fila) {
        View row = lista.getChildAt(fila);
        // Touching at the row's vertical centre makes the RecyclerView hit-test that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts 10 px inside the right edge so the drag covers almost the whole width.
        float x = lista.getWidth() - 10;
        toca(lista, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves about one frame (16 ms) apart, each 8% of the width further left. With a 1000
        // px list the finger goes from 990 to 190, far past the touch slop, so the gesture reads
        // as a swipe and not a tap.
        for (int i = 1; i <= 10; i++) {
            avanza(16);
            toca(lista, MotionEvent.ACTION_MOVE, x - i * lista.getWidth() * 0.08f, y);
        }
        // Lifts at the same spot as the last move, 80% of the width left of the start, then idles
        // a second so the swipe animation ends with the row left open.
        toca(lista, MotionEvent.ACTION_UP, x - lista.getWidth() * 0.8f, y);
        avanza(1000);
    }

    /** Swipes the row, taps the Borrar area under it and returns the confirmation dialog. */
    private static Dialog pideBorrar(RecyclerView lista, int fila) {
        desliza(lista, fila);
        View row = lista.getChildAt(fila);
        float y = row.getTop() + row.getHeight() / 2f;
        // A down and up 20 px from the right edge of the same row is a tap in the area the open
        // row uncovers, where Borrar sits.
        toca(lista, MotionEvent.ACTION_DOWN, lista.getWidth() - 20, y);
        toca(lista, MotionEvent.ACTION_UP, lista.getWidth() - 20, y);
        avanza(100);
        // getLatestDialog returns the most recently shown dialog, so a stale one would fail the
        // isShowing or text check.
        Dialog confirma = ShadowDialog.getLatestDialog();
        assertTrue(confirma.isShowing());
        assertEquals("¿Está seguro de eliminar la notificación?",
                ((TextView) confirma.findViewById(R.id.txtPregunta)).getText().toString());
        return confirma;
    }

    private static String delServidor(String idReg) throws Exception {
        // Asks the test server for the user's notices without going through the app and returns
        // the raw body. try-with-resources closes the stream even if reading fails.
        try (InputStream in = new URL(servidor.base() + "/WS_verificacion.asmx/GetNotificacionesUsuario?idReg=" + idReg).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void laCampanaListaLasDelUsuarioConLasNuevasMarcadasYPoneLaCuentaEnCero() {
        String correo = "lista.notificaciones@nortavel.test";
        servidor.enviaNotificacion(correo, "Primer aviso");
        MainActivity main = abreMain(correo);
        // This first visit shows Primer aviso. The later check that it has no unread mark depends
        // on this visit having happened.
        abreMenu(main, 4);
        esperaFilas(main, 1);

        // Going back leaves the list, so the next open loads it again from the server.
        main.getOnBackPressedDispatcher().onBackPressed();
        servidor.enviaNotificacion(correo, "Segundo aviso");
        // Sets the counter to 1 so that the later assertion proves opening the list writes 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("countNotifications", Context.MODE_PRIVATE)
                .edit().putString("nu_campanita", "1").commit();
        // MainActivity.fab is a static reference to the bell button, the second route to the same
        // list.
        MainActivity.fab.performClick();
        RecyclerView lista = esperaFilas(main, 2);

        assertEquals("0", cuenta());
        // Newest first: the notice sent second is row 0, unread, with a visible mark and a
        // ColorDrawable tint. The older one keeps its space with an INVISIBLE mark and has no
        // tint.
        assertEquals("Segundo aviso", texto(lista, 0));
        assertEquals(View.VISIBLE, lista.getChildAt(0).findViewById(R.id.imgLeido).getVisibility());
        assertTrue(lista.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertEquals("Primer aviso", texto(lista, 1));
        assertEquals(View.INVISIBLE, lista.getChildAt(1).findViewById(R.id.imgLeido).getVisibility());
        assertFalse(lista.getChildAt(1).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void sinSesionUsaElTokenDelDispositivoYSinServidorMuestraElError() {
        MainActivity main = abreMain(null);
        // With no e-mail stored the screen must use the device's idReg, so the test first waits
        // for that value to be filled.
        espera(() -> !nortaVelVariables.idReg.isEmpty());
        abreMenu(main, 4);
        // Nothing has been sent to the token yet, so the empty-state image shows and the list is
        // GONE.
        espera(() -> main.findViewById(R.id.imgNoti).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.listNotifica).getVisibility());

        main.getOnBackPressedDispatcher().onBackPressed();
        // The notice is addressed to the device token itself, which proves the screen asks by
        // idReg when signed out.
        servidor.enviaNotificacion(nortaVelVariables.idReg, "Aviso al dispositivo");
        abreMenu(main, 4);
        assertEquals("Aviso al dispositivo", texto(esperaFilas(main, 1), 0));

        main.getOnBackPressedDispatcher().onBackPressed();
        // Points every later request at a port where nothing answers, so the load fails and
        // olayoutVistaNull must replace the list.
        nortaVelVariables.setServidor("http://localhost:1");
        abreMenu(main, 4);
        espera(() -> main.findViewById(R.id.olayoutVistaNull).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.listNotifica).getVisibility());
    }

    @Test
    public void deslizarYConfirmarBorraLaNotificacion() throws Exception {
        String correo = "borra.notificacion@nortavel.test";
        servidor.enviaNotificacion(correo, "Se queda");
        MainActivity main = abreMain(correo);
        abreMenu(main, 4);
        // The visit before the second notice leaves Se queda read and Se va new at row 0.
        esperaFilas(main, 1);
        main.getOnBackPressedDispatcher().onBackPressed();
        servidor.enviaNotificacion(correo, "Se va");
        abreMenu(main, 4);
        RecyclerView lista = esperaFilas(main, 2);

        // Answering no must keep both rows.
        pideBorrar(lista, 0).findViewById(R.id.btnNo).performClick();
        avanza(100);
        assertEquals(2, lista.getAdapter().getItemCount());

        // Confirming deletes row 0, Se va. Success shows as another dialog that uses the same
        // txtPregunta view, so the wait keeps reading the latest dialog until its text changes.
        pideBorrar(lista, 0).findViewById(R.id.btnSi).performClick();
        espera(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtPregunta) != null
                && "Notificación eliminada con éxito".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.txtPregunta)).getText().toString()));
        RecyclerView queda = esperaFilas(main, 1);
        assertEquals("Se queda", texto(queda, 0));
        // The row left is a read one: no unread mark or tint stays from the deleted row.
        assertEquals(View.INVISIBLE, queda.getChildAt(0).findViewById(R.id.imgLeido).getVisibility());
        assertFalse(queda.getChildAt(0).getBackground() instanceof ColorDrawable);
        // The server's own list confirms the delete reached it and was not only applied on screen.
        String xml = delServidor(correo);
        assertTrue(xml.contains("Se queda"));
        assertFalse(xml.contains("Se va"));
    }
}
