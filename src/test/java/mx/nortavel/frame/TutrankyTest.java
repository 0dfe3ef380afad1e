/*
 * Walks the Tutranky flow across several screens using ServiciosActivityTest's helpers, which
 * click a card, capture the intent it starts and build the next activity from it. A new request
 * runs through form validation, then a success dialog whose text holds the ticket id; the server's
 * last recorded mail must carry the same id. A second request is refused while that ticket is
 * active. Mis solicitudes, opened before the request, gets the ticket only through a simulated
 * pull-to-refresh, and again after the server changes its status.
 */
package mx.nortavel.frame;

import static mx.nortavel.frame.ServiciosActivityTest.abre;
import static mx.nortavel.frame.ServiciosActivityTest.abreServicios;
import static mx.nortavel.frame.ServiciosActivityTest.eligeAuto;
import static mx.nortavel.frame.ServiciosActivityTest.pulsa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import mx.nortavel.stubs.ReplacementServer;

/** Tutranky (Servicios): a request with its checks and ticket, one active at a time, and Mis solicitudes. */
public class TutrankyTest extends AppTestBase {

    /** Fills the form, sends it and returns the dialog that answers. */
    private static Dialog envia(TutrankySolicitudActivity solicitud) {
        ((EditText) solicitud.findViewById(R.id.txtNombre)).setText("Rosa Pérez");
        ((EditText) solicitud.findViewById(R.id.txtTelefono)).setText("5598765432");
        // The previous latest dialog is remembered. The wait then ends only on a newer dialog that
        // holds the question text view, not on any other dialog shown in between.
        Dialog antes = ShadowDialog.getLatestDialog();
        solicitud.findViewById(R.id.btnEnviaSolicitud).performClick();
        espera(() -> ShadowDialog.getLatestDialog() != antes && ShadowDialog.getLatestDialog().findViewById(R.id.txtPregunta) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The user's pull-down gesture on the list. Robolectric does not run the spinner's view animation,
     * whose end hands over to the OnRefreshListener, so that last step is done here.
     */
    private static void desliza(SwipeRefreshLayout refresco) throws Exception {
        // Builds a drag that starts at y=20 and moves in ten steps of 60 pixels, 16 ms apart, then
        // releases at y=620. That is 600 pixels down, enough for isRefreshing to be true, as
        // asserted next.
        long t = SystemClock.uptimeMillis();
        float x = refresco.getWidth() / 2f;
        refresco.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            refresco.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 60, 0));
        }
        refresco.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 620, 0));
        assertTrue(refresco.isRefreshing());
        // The listener is read by reflection from SwipeRefreshLayout's private field mListener,
        // then called by hand.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(refresco)).onRefresh();
    }

    /**
     * Looks only at the row views currently attached to the RecyclerView. It returns null when no
     * attached row shows "Ticket de Servicio: " followed by this id.
     */
    private static View filaCon(RecyclerView lista, String ticket) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (texto(lista.getChildAt(i), R.id.txtServicioId).equals("Ticket de Servicio: " + ticket)) {
                return lista.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void solicitaUnTramiteYVeSusSolicitudes() throws Exception {
        entraConAutos("tsrv.tutranky@nortavel.mx", "MEX5678");
        TutrankyActivity tutranky = abre(TutrankyActivity.class, pulsa(abreServicios(), R.id.layoutTutranky, TutrankyActivity.class));
        TutrankyServiciosActivity misSolicitudes = abre(TutrankyServiciosActivity.class,
                pulsa(tutranky, R.id.cardViewMSolicitud, TutrankyServiciosActivity.class));
        // Opened before any request exists, the list reports that nothing was found.
        esperaToast("No se han encontrado solicitudes.");

        Intent picker = pulsa(tutranky, R.id.cardViewNSolicitud, VerifikarAutosDetalleActivity.class);
        assertEquals("Tutranky", picker.getStringExtra("action"));
        TutrankySolicitudActivity solicitud = abre(TutrankySolicitudActivity.class, eligeAuto(picker, TutrankySolicitudActivity.class));
        // Runs of whitespace collapse to single spaces, so line breaks or padding inside the label
        // do not affect the comparison.
        assertEquals("Chevrolet Aveo 2015", texto(solicitud, R.id.txtDatosAuto).replaceAll("\\s+", " "));
        assertEquals("Placas: MEX5678", texto(solicitud, R.id.txtPlacas).replaceAll("\\s+", " "));

        EditText nombre = solicitud.findViewById(R.id.txtNombre);
        EditText correo = solicitud.findViewById(R.id.txtEmail);
        EditText telefono = solicitud.findViewById(R.id.txtTelefono);
        assertEquals("tsrv.tutranky@nortavel.mx", correo.getText().toString());
        View enviar = solicitud.findViewById(R.id.btnEnviaSolicitud);
        // Each click reports only the first failing check, in this order: name present, email
        // present, email format, phone present, phone length of ten. Each step fixes one field to
        // reach the next check.
        enviar.performClick();
        assertEquals("El nombre es un campo requerido", nombre.getError().toString());
        nombre.setText("Rosa");
        correo.setText("");
        enviar.performClick();
        assertEquals("El Email es un campo requerido", correo.getError().toString());
        correo.setText("rosa@correo");
        enviar.performClick();
        assertEquals("Email inválido, favor de verificar.", correo.getError().toString());
        correo.setText("rosa.perez@correo.mx");
        enviar.performClick();
        assertEquals("El teléfono es un campo requerido", telefono.getError().toString());
        telefono.setText("559876");
        enviar.performClick();
        assertEquals("El teléfono debe ser a 10 caracteres", telefono.getError().toString());

        Dialog ticket = envia(solicitud);
        assertEquals("Solicitud enviada", texto(ticket.findViewById(android.R.id.content), R.id.txtTitulo));
        String pregunta = texto(ticket.findViewById(android.R.id.content), R.id.txtPregunta);
        assertTrue(pregunta, pregunta.startsWith("\nSe ha generado la solicitud,\nTicket de Servicio: "));
        // The id is whatever follows the last space. For example, a message ending "Ticket de
        // Servicio: 42" yields "42".
        String id = pregunta.substring(pregunta.lastIndexOf(' ') + 1);
        // The newest recorded mail is taken as the one sent for this ticket.
        ReplacementServer.Correo correoTicket = servidor.correos().get(servidor.correos().size() - 1);
        assertEquals("rosa.perez@correo.mx", correoTicket.para);
        assertEquals("nortaVel Tutranky: ticket de servicio " + id, correoTicket.asunto);
        ticket.findViewById(R.id.btnSi).performClick();
        // Accepting the success dialog finishes the form.
        assertTrue(solicitud.isFinishing());

        // A second request while that ticket is active is refused, and the form stays.
        TutrankySolicitudActivity otra = abre(TutrankySolicitudActivity.class,
                eligeAuto(pulsa(tutranky, R.id.cardViewNSolicitud, VerifikarAutosDetalleActivity.class), TutrankySolicitudActivity.class));
        Dialog rechazo = envia(otra);
        assertEquals("Se tiene un Ticket de Servicio Activo, no puede solicitar otro.",
                texto(rechazo.findViewById(android.R.id.content), R.id.txtPregunta));
        rechazo.findViewById(R.id.btnSi).performClick();
        // Accepting the refusal leaves the form open.
        assertFalse(otra.isFinishing());

        // Mis solicitudes: a swipe brings the new ticket (green while active, red once cancelled).
        SwipeRefreshLayout refresco = misSolicitudes.findViewById(R.id.refreshServicios);
        RecyclerView lista = misSolicitudes.findViewById(R.id.listServicios);
        // The list was loaded before the ticket existed, so only a refresh can bring the new
        // ticket in.
        desliza(refresco);
        espera(() -> filaCon(lista, id) != null);
        View fila = filaCon(lista, id);
        assertEquals("Placas: MEX5678", texto(fila, R.id.txtPlacas));
        assertEquals("Activo", texto(fila, R.id.txtEstatus));
        assertEquals(0xFF26AC2F, ((TextView) fila.findViewById(R.id.txtEstatus)).getCurrentTextColor());

        // The status change reaches the list only on the next refresh. The wait checks the status
        // text itself, because the row already exists.
        servidor.cambiaEstatusServicio(id, "Cancelado");
        desliza(refresco);
        espera(() -> filaCon(lista, id) != null && texto(filaCon(lista, id), R.id.txtEstatus).equals("Cancelado"));
        assertEquals(0xFFFA0F0C, ((TextView) filaCon(lista, id).findViewById(R.id.txtEstatus)).getCurrentTextColor());
        // Once the reload has finished, the spinner is no longer refreshing.
        assertFalse(refresco.isRefreshing());
    }
}
