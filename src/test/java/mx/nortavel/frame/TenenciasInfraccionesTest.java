/*
 * Starts the tenencias and infracciones screens directly by class and queries plates against the
 * test server. Each query is detected by the ListView receiving a new adapter, and rows are
 * inflated straight from that adapter to read their texts. Both tests follow the same order: the
 * two plate-validation errors, successful queries, and finally a query with the server address
 * pointed at an unreachable port. That last step changes the shared server address, so it comes at
 * the end of each test.
 */
package mx.nortavel.frame;

import static mx.nortavel.frame.ServiciosActivityTest.titulo;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mx.nortavel.utilerias.nortaVelVariables;

/**
 * Tenencias and infracciones by plate: screens nothing in the app opens, started here as the system
 * would start them (the manifest exports them).
 */
public class TenenciasInfraccionesTest extends AppTestBase {

    /**
     * Builds the activity with an explicit intent naming its own class and runs it through setup,
     * which creates, starts and resumes it.
     */
    private static <T extends android.app.Activity> T inicia(Class<T> pantalla) {
        return Robolectric.buildActivity(pantalla, new Intent(RuntimeEnvironment.getApplication(), pantalla)).setup().get();
    }

    /** Types the plate, asks, and waits for the list's answer (a new adapter). */
    private static ListView consulta(EditText placa, View boton, ListView lista, String texto) {
        // The old adapter reference is kept so the wait ends only once the query has installed a
        // different adapter object. A repeated query that reused the adapter would never end this
        // wait.
        ListAdapter antes = lista.getAdapter();
        placa.setText(texto);
        boton.performClick();
        espera(() -> lista.getAdapter() != antes);
        return lista;
    }

    /** Asks for a plate with the server out of reach: a message, and the earlier plate's rows are gone. */
    private static void sinConexion(EditText placa, View boton, ListView lista, String texto) {
        // Port 1 on localhost normally has nothing listening, so the connection fails. Every later
        // request in the same test would hit this address as well.
        nortaVelVariables.setServidor("http://localhost:1");
        placa.setText(texto);
        boton.performClick();
        esperaToast("Verifica tu conexión a Internet");
        // A count of zero shows the failed query emptied the list instead of keeping the previous
        // plate's rows.
        assertEquals(0, lista.getCount());
    }

    private static View fila(ListView lista, int i) {
        // Asks the adapter for a new row view, with nothing to reuse. The row's texts therefore
        // come from the data at index i, whether or not the ListView has laid it out.
        return lista.getAdapter().getView(i, null, lista);
    }

    /** The plate checks: empty, then none of the accepted shapes. */
    private static void revisaPlaca(EditText placa, View boton) {
        // Checks two invalid inputs in order. An empty field gives the required-field message.
        // "12AB" gets past the empty check but fits no accepted plate shape.
        placa.setText("");
        boton.performClick();
        espera(() -> placa.getError() != null);
        assertEquals("Placa es obligatoria", placa.getError().toString());
        placa.setText("12AB");
        // The first error is cleared before the second click, so the wait can only end on the new
        // error and not on the stale one.
        placa.setError(null);
        boton.performClick();
        espera(() -> placa.getError() != null);
        assertEquals("Placa No Válida", placa.getError().toString());
    }

    @Test
    public void tenenciasPorPlaca() {
        TenenciasFragment tenencias = inicia(TenenciasFragment.class);
        assertEquals("Consulta Tenencias", titulo(tenencias));
        EditText placa = tenencias.findViewById(R.id.txtplacaT);
        View boton = tenencias.findViewById(R.id.btnConsultaTenen);
        revisaPlaca(placa, boton);

        // A lowercase plate is accepted; the row later shows plates upper-cased, as the
        // infracciones test checks.
        ListView lista = consulta(placa, boton, tenencias.findViewById(R.id.list), "123abc");
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Tiene 3 años de adeudo: 2022,2023,2024", texto(fila(lista, 0), R.id.txtadeudos));

        // A plate with no debt still yields one row, carrying the no-debt message and the plate.
        consulta(placa, boton, lista, "MEX9999");
        assertEquals("No tiene Adeudos", texto(fila(lista, 0), R.id.txtadeudos));
        assertEquals("Placas:  MEX9999", texto(fila(lista, 0), R.id.txtPlacas));

        sinConexion(placa, boton, lista, "123ABC");
    }

    @Test
    public void infraccionesPorPlaca() {
        InfraccionesFrament infracciones = inicia(InfraccionesFrament.class);
        assertEquals("Consulta Infracciones", titulo(infracciones));
        EditText placa = infracciones.findViewById(R.id.txtplaca);
        View boton = infracciones.findViewById(R.id.btnConsultarInfra);
        revisaPlaca(placa, boton);

        ListView lista = consulta(placa, boton, infracciones.findViewById(R.id.listI), "a12bcd");
        // After a successful query the plate field has been emptied.
        assertEquals("", placa.getText().toString());
        assertEquals(2, lista.getAdapter().getCount());
        View pagada = fila(lista, 0);
        assertEquals("07011876002", texto(pagada, R.id.txtfolio));
        assertEquals("11/07/2025", texto(pagada, R.id.txtfecha));
        assertEquals("Pagada", texto(pagada, R.id.txtsituacion));
        assertEquals("No respetar la luz roja del semáforo", texto(pagada, R.id.txtmotivo));
        assertEquals("Placas:  A12BCD", texto(pagada, R.id.txtPlacas));
        // The plate label's text colour depends on the row's payment status: the paid row and the
        // unpaid row below are compared against different ARGB values.
        assertEquals(0xFF32CD32, ((TextView) pagada.findViewById(R.id.txtPlacas)).getCurrentTextColor());
        View debe = fila(lista, 1);
        assertEquals("No pagada", texto(debe, R.id.txtsituacion));
        assertEquals("Conducir utilizando el teléfono celular sin manos libres", texto(debe, R.id.txtmotivo));
        assertEquals("Artículo 38, fracción VII del Reglamento de Tránsito de la Ciudad de México", texto(debe, R.id.txtfundamento));
        assertEquals("Multa de 20 a 30 veces la Unidad de Medida y Actualización", texto(debe, R.id.txtsancion));
        assertEquals(0xFFFF0000, ((TextView) debe.findViewById(R.id.txtPlacas)).getCurrentTextColor());

        consulta(placa, boton, lista, "456DEF");
        assertEquals(1, lista.getAdapter().getCount());
        // With no infractions the list still holds one row. That row's date field carries the
        // message, with leading spaces.
        assertEquals("   No tiene Infracciones", texto(fila(lista, 0), R.id.txtfecha));
        assertEquals("Placas:  456DEF", texto(fila(lista, 0), R.id.txtPlacas));

        sinConexion(placa, boton, lista, "A12BCD");
    }
}
