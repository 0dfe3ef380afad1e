/*
 * Covers Verifickar, the home-verification service, with a fixed server date and a shadowed
 * Geocoder whose answers the test sets before each lookup. Without a session, asking for a request
 * only shows a toast and finishes the screen. The main test runs request form, places, summary,
 * submit, services list and service detail, checking each screen's texts. Along the way, delivery
 * is replaced through a Places pick and pickup is moved by dragging its marker. It also checks
 * that a second request is refused while the ticket is active, and that moving the server date
 * past the appointment turns the ticket to done.
 */
package mx.nortavel.frame;

import static mx.nortavel.frame.ServiciosActivityTest.abre;
import static mx.nortavel.frame.ServiciosActivityTest.abreServicios;
import static mx.nortavel.frame.ServiciosActivityTest.eligeAuto;
import static mx.nortavel.frame.ServiciosActivityTest.iniciada;
import static mx.nortavel.frame.ServiciosActivityTest.pulsa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mx.nortavel.stubs.ReplacementServer;

/** Verifickar (Servicios, Domicilio): a home verification request, its places, its ticket and Mis servicios. */
@Config(shadows = GeocoderDelDispositivo.class)
public class VerifickarTest extends AppTestBase {

    /**
     * Each test may set the server's date; clearing it after every test returns other tests to the
     * default.
     */
    @After
    public void liberaFecha() {
        servidor.setFecha(null);
    }

    /**
     * Gives GeocoderDelDispositivo a single address holding this one line as its answer for
     * location lookups.
     */
    private static void elDispositivoEstaEn(String calle) {
        Address direccion = new Address(Locale.getDefault());
        direccion.setAddressLine(0, calle);
        GeocoderDelDispositivo.setFromLocation(Collections.singletonList(direccion));
    }

    /**
     * findFirst().get() throws if no marker has exactly this title.
     */
    private static Marker marcador(GoogleMap mapa, String titulo) {
        return mapa.getMarkers().stream().filter(m -> m.getTitle().equals(titulo)).findFirst().get();
    }

    /**
     * Waits until the list has laid out a row, then returns the first attached row view.
     */
    private static View fila(ListView lista) {
        espera(() -> lista.getChildCount() > 0);
        return lista.getChildAt(0);
    }

    @Test
    public void sinSesionPideIniciarSesionYNoAbreNada() {
        // Built without logging in first, so the request button shows the sign-in toast, finishes
        // the screen and starts nothing.
        VerifikarActivity verifikar = Robolectric.buildActivity(VerifikarActivity.class).setup().get();
        verifikar.findViewById(R.id.layoutSolicitNva).performClick();
        assertEquals("Para poder visualizar tus servicios debes iniciar sesión", ShadowToast.getTextOfLatestToast());
        assertTrue(verifikar.isFinishing());
        assertNull(shadowOf(verifikar).getNextStartedActivity());
    }

    @Test
    public void solicitaVerificacionADomicilioYVeSusServicios() {
        // The server's current date is set before the appointment chosen below, so the new ticket
        // counts as active.
        servidor.setFecha(LocalDate.of(2025, 5, 12));
        entraConAutos("tsrv.verifickar@nortavel.mx", "A12BCD");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ubicacion(19.4326, -99.1332);
        elDispositivoEstaEn("Plaza de la Constitución 1, Centro, CDMX");

        VerifikarActivity verifikar = abre(VerifikarActivity.class, pulsa(abreServicios(), R.id.layoutDomicilio, VerifikarActivity.class));
        Intent picker = pulsa(verifikar, R.id.layoutSolicitNva, VerifikarAutosDetalleActivity.class);
        VerifikarSolicitudActivity solicitud = abre(VerifikarSolicitudActivity.class, eligeAuto(picker, VerifikarSolicitudActivity.class));
        assertEquals("Chevrolet Aveo 2015", texto(solicitud, R.id.txtDatosAuto));
        assertEquals("Placas: A12BCD", texto(solicitud, R.id.txtPlacas));
        assertEquals("tsrv.verifickar@nortavel.mx", texto(solicitud, R.id.txtEmail));
        ((EditText) solicitud.findViewById(R.id.txtNombre)).setText("Luis Gómez");
        ((EditText) solicitud.findViewById(R.id.txtTelefono)).setText("5511223344");
        solicitud.findViewById(R.id.btnContinuar).performClick();
        // Continuing without a date stops at the date field with its required-field error.
        assertEquals("La fecha es un campo requerido", ((EditText) solicitud.findViewById(R.id.txtFecha)).getError().toString());
        solicitud.findViewById(R.id.txtFecha).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so index 4 is the fifth month. The field then
        // shows day, month and four-digit year joined by dashes.
        fecha.updateDate(2025, 4, 20);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the picker's callback write the date field before the time
        // picker opens.
        ShadowLooper.idleMainLooper();
        solicitud.findViewById(R.id.txtHora).performClick();
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(10, 30);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("20-05-2025", texto(solicitud, R.id.txtFecha));
        Intent ubicacionesIntent = pulsa(solicitud, R.id.btnContinuar, VerifickarAgregaUbicacionesActivity.class);
        // Continuing to the places screen finishes the form.
        assertTrue(solicitud.isFinishing());

        // The device's place is both pickup and delivery.
        VerifickarAgregaUbicacionesActivity ubicaciones = abre(VerifickarAgregaUbicacionesActivity.class, ubicacionesIntent);
        // The device's address arrives after the screen opens, so the wait is on the pickup label.
        // The delivery label carries the same address.
        espera(() -> texto(ubicaciones, R.id.lblAddress).equals("Plaza de la Constitución 1, Centro, CDMX"));
        assertEquals("Plaza de la Constitución 1, Centro, CDMX", texto(ubicaciones, R.id.lblAddressEntrega));

        // Delivery changed by a Places pick.
        ubicaciones.findViewById(R.id.olayoutAddressEntrega).performClick();
        // Places autocomplete runs as its own activity. Its result code and intent are handed back
        // to the places screen by hand through receiveResult.
        Intent busqueda = iniciada(ubicaciones, AutocompleteActivity.class);
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, busqueda).setup().get();
        ((EditText) places.findViewById(android.R.id.input)).setText("parque mexico");
        ListView lugares = places.findViewById(android.R.id.list);
        shadowOf(lugares).performItemClick(0);
        shadowOf(ubicaciones).receiveResult(busqueda, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        String parque = "Av. México s/n, Hipódromo, Cuauhtémoc, 06100 Ciudad de México, CDMX";
        assertEquals(parque, texto(ubicaciones, R.id.lblAddressEntrega));
        // A one-slot array lets the asynchronous map callback store the map from inside the
        // lambda.
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) ubicaciones.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        espera(() -> mapa[0] != null);
        // The delivery marker moves to the picked place's latitude, while the pickup marker keeps
        // the device's latitude.
        assertEquals(19.4118, marcador(mapa[0], "Entrega").getPosition().latitude, 1e-6);
        Marker recoleccion = marcador(mapa[0], "Recolección");
        assertEquals(19.4326, recoleccion.getPosition().latitude, 1e-6);

        // Pickup changed by dragging its marker.
        elDispositivoEstaEn("Av. 5 de Mayo 10, Centro, CDMX");
        // After the drag, only the pickup label changes; delivery keeps the Places pick.
        assertTrue(mapa[0].dragMarker(recoleccion, new LatLng(19.4340, -99.1380)));
        espera(() -> texto(ubicaciones, R.id.lblAddress).equals("Av. 5 de Mayo 10, Centro, CDMX"));
        assertEquals(parque, texto(ubicaciones, R.id.lblAddressEntrega));

        Intent detallesIntent = pulsa(ubicaciones, R.id.btnContinuar, VerifickarDetallesSolicitud.class);
        VerifickarDetallesSolicitud detalles = abre(VerifickarDetallesSolicitud.class, detallesIntent);
        assertEquals("Chevrolet Aveo 2015", texto(detalles, R.id.lblAuto));
        assertEquals("Placas: A12BCD", texto(detalles, R.id.lblPlacas));
        assertEquals("Holograma: 1", texto(detalles, R.id.lblHolograma));
        assertEquals("Luis Gómez", texto(detalles, R.id.lblContacto));
        assertEquals("Teléfono: 5511223344", texto(detalles, R.id.lblTelefono));
        assertEquals("Correo: tsrv.verifickar@nortavel.mx", texto(detalles, R.id.lblCorreo));
        // The summary shows the date with slashes, day first, followed by the chosen time.
        assertEquals("20/05/2025, 10:30", texto(detalles, R.id.lblCita));
        assertEquals("Av. 5 de Mayo 10, Centro, CDMX", texto(detalles, R.id.lblRecoger));
        assertEquals(parque, texto(detalles, R.id.lblEntrega));

        detalles.findViewById(R.id.btnSolicitar).performClick();
        Intent serviciosIntent = iniciada(detalles, VerifikarServiciosActivity.class);
        assertTrue(detalles.isFinishing());
        ReplacementServer.Correo correo = servidor.correos().get(servidor.correos().size() - 1);
        // The ticket id is the subject's last word; the next line checks the whole subject built
        // around it.
        String ticket = correo.asunto.substring(correo.asunto.lastIndexOf(' ') + 1);
        assertEquals("nortaVel Verifickar: ticket de servicio " + ticket, correo.asunto);
        // The mail body lists the pickup address and then the delivery address, each on its own
        // line.
        assertTrue(correo.cuerpo, correo.cuerpo.contains("Recogemos en: Av. 5 de Mayo 10, Centro, CDMX\nEntregamos en: " + parque));
        esperaToast("Se ha generado la solicitud, Ticket de Servicio " + ticket);

        // The services list; a row the list hands back for reuse shows it again.
        VerifikarServiciosActivity servicios = abre(VerifikarServiciosActivity.class, serviciosIntent);
        ListView lista = servicios.findViewById(R.id.listServicios);
        View fila = fila(lista);
        // Passing the row back as the view to reuse returns that same view, so the adapter fills
        // recycled rows instead of inflating new ones.
        assertEquals(fila, lista.getAdapter().getView(0, fila, lista));
        assertEquals("Ticket de Servicio: " + ticket, texto(fila, R.id.txtServicioId));
        assertEquals("Unidad: Chevrolet Aveo 2015", texto(fila, R.id.txtAuto));
        assertEquals(0xFF26AC2F, ((TextView) fila.findViewById(R.id.txtEstatus)).getCurrentTextColor());
        fila.findViewById(R.id.layoutLista).performClick();
        VerifikarDetalleServicioActivity servicio = abre(VerifikarDetalleServicioActivity.class,
                iniciada(servicios, VerifikarDetalleServicioActivity.class));
        assertEquals("Ticket de Servicio: " + ticket, texto(servicio, R.id.lblServicio));
        assertEquals("Activo", texto(servicio, R.id.lblEstatus));
        assertEquals("Cita: 20/05/2025 10:30 hrs.", texto(servicio, R.id.lblCita));
        // The detail shows coordinates, not street names. The dragged pickup point appears as
        // 19.434, -99.138.
        assertEquals("19.434, -99.138", texto(servicio, R.id.lblRecoger));
        assertEquals("19.4118, -99.1696", texto(servicio, R.id.lblEntrega));

        // Another request while that ticket is active is refused.
        VerifickarDetallesSolicitud otra = abre(VerifickarDetallesSolicitud.class, detallesIntent);
        otra.findViewById(R.id.btnSolicitar).performClick();
        esperaToast("Se tiene un ticket de servicio activo, no puede solicitar otro.");

        // After the appointment day, Mis servicios shows it done.
        servidor.setFecha(LocalDate.of(2025, 5, 21));
        verifikar = abre(VerifikarActivity.class, pulsa(abreServicios(), R.id.layoutDomicilio, VerifikarActivity.class));
        Activity misServicios = abre(VerifikarServiciosActivity.class, pulsa(verifikar, R.id.layoutServicios, VerifikarServiciosActivity.class));
        // The services list is reached again through Servicios, so its rows are loaded under the
        // new date.
        View hecha = fila(misServicios.findViewById(R.id.listServicios));
        assertEquals("Realizado", texto(hecha, R.id.txtEstatus));
        assertEquals(0xFFF28520, ((TextView) hecha.findViewById(R.id.txtEstatus)).getCurrentTextColor());
    }
}
