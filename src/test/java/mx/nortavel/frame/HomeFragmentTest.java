/*
 * Checks what the home screen shows on a fixed server date, and that it falls back to the values
 * it received earlier when the server cannot be reached. The date is set on the test server before
 * MainActivity starts, and the @After hook clears it so it does not carry into other tests. Images
 * are compared by the drawable resource id each background was inflated from.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import mx.nortavel.utilerias.nortaVelVariables;

/** Home: the date, this month's verification, today's no-circula list, offline values, the cars tile. */
public class HomeFragmentTest extends AppTestBase {

    @After
    public void liberaFecha() {
        servidor.setFecha(null);
    }

    private static int imagen(MainActivity main, int id) {
        // Robolectric's shadow of the background drawable records the resource id it was created
        // from, so the result can be compared with R.drawable constants.
        return shadowOf(((ImageView) main.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void inicioDeFebreroConDosTerminacionesYSinServidorLosUltimosValores() throws Exception {
        // Tuesday 10 February 2026: 5 y 6 end their window (Enero - Febrero), 7 y 8 start theirs.
        servidor.setFecha(LocalDate.of(2026, 2, 10));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The date text is filled in after start-up, so the test waits for it before reading any
        // field.
        espera(() -> texto(main, R.id.txtFechaHoy).length() > 0);

        assertEquals("Martes, 10 de febrero de 2026", texto(main, R.id.txtFechaHoy));
        assertEquals("Enero - Febrero", texto(main, R.id.txtVerifica1));
        assertEquals(R.drawable.a5_6, imagen(main, R.id.imgVerifica1));
        assertEquals("Febrero - Marzo", texto(main, R.id.txtVerifica2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtVerifica2).getVisibility());
        assertEquals(R.drawable.a7_8, imagen(main, R.id.imgVerifica2));

        ListView lista = main.findViewById(R.id.list);
        // Today's list has two rows, and the first one is for terminations 7 and 8.
        assertEquals(2, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertTrue(((TextView) fila.findViewById(R.id.txtNoCircula)).getText().toString()
                .startsWith("Engomado rosa, terminación 7 y 8"));

        // Signed out, the cars tile leads to the login.
        main.findViewById(R.id.layoutAutos).performClick();
        espera(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SesionFragment);

        // The server can't be reached: the next start shows the last months and images.
        int cerrado;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so every request to that port is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            cerrado = s.getLocalPort();
        }
        nortaVelVariables.setServidor("http://localhost:" + cerrado);
        // With the static months cleared, whatever the second start shows cannot come from these
        // fields and must come from what the first start kept.
        nortaVelVariables.mesVerifica1 = "";
        nortaVelVariables.mesVerifica2 = "";
        MainActivity otra = Robolectric.buildActivity(MainActivity.class).setup().get();
        espera(() -> texto(otra, R.id.txtVerifica1).length() > 0);
        assertEquals("Enero - Febrero", texto(otra, R.id.txtVerifica1));
        assertEquals("Febrero - Marzo", texto(otra, R.id.txtVerifica2));
        assertEquals(R.drawable.a5_6, imagen(otra, R.id.imgVerifica1));
        assertEquals(R.drawable.a7_8, imagen(otra, R.id.imgVerifica2));
    }
}
