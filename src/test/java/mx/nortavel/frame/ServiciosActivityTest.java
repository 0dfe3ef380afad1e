/*
 * Tests the services screen reached from drawer entry 7 and the screens it opens. Robolectric
 * records activity starts without running them, so navigation takes two steps: pulsa clicks and
 * iniciada fishes out the recorded intent, then abre builds the target from that intent. muestra
 * searches a view tree for exact text, titulo reads the custom action bar title, and eligeAuto
 * drives the car picker. The tests cover each row's target, the fares and regulations pages, map
 * markers around a fixed location, and the tire quote form with the mail it sends.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mx.nortavel.stubs.ReplacementServer;

/** Servicios (drawer): its rows, Tarifas, Reglamento, Localiza and the tire quote. */
public class ServiciosActivityTest extends AppTestBase {

    static ServiciosActivity abreServicios() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abreMenu(main, 7);
        // Services runs as its own activity started by the main screen, so its start intent is
        // captured and built.
        return abre(ServiciosActivity.class, iniciada(main, ServiciosActivity.class));
    }

    /** Clicks the view and returns the start of that Activity it made (null: of a page outside the app). */
    static Intent pulsa(Activity a, int id, Class<?> destino) {
        a.findViewById(id).performClick();
        return iniciada(a, destino);
    }

    /**
     * Waits for the next start of that Activity (null: of a page outside the app); other starts, like the
     * main screen's permission request, are passed over.
     */
    static Intent iniciada(Activity a, Class<?> destino) {
        // A one-element array lets the lambda hand out its result, since lambdas capture only
        // effectively final locals.
        Intent[] hallado = new Intent[1];
        espera(() -> {
            Intent i;
            // Drains the queue of started intents and drops those that do not match; it stops at
            // the first match, and a later poll carries on from there.
            while (hallado[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null) {
                // With destino null any ACTION_VIEW counts; otherwise only an explicit intent
                // whose component class name equals destino's.
                if (destino == null ? Intent.ACTION_VIEW.equals(i.getAction())
                        : i.getComponent() != null && i.getComponent().getClassName().equals(destino.getName())) {
                    hallado[0] = i;
                }
            }
            return hallado[0] != null;
        });
        return hallado[0];
    }

    static <T extends Activity> T abre(Class<T> clase, Intent intent) {
        // setup runs the lifecycle through create, start, resume and visible, so the returned
        // activity has its views inflated.
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** The car picker: waits for the user's cars (a row handed back for reuse binds again), taps the first. */
    static Intent eligeAuto(Intent picker, Class<?> destino) {
        VerifikarAutosDetalleActivity autos = abre(VerifikarAutosDetalleActivity.class, picker);
        ListView lista = autos.findViewById(R.id.listaVerificar);
        // The cars load asynchronously, so the wait is for at least one row.
        espera(() -> lista.getChildCount() > 0);
        View fila = lista.getChildAt(0);
        // Asks the adapter for position 0 with the shown row as convertView; getting the same view
        // back shows that rows are reused and not inflated again.
        assertEquals(fila, lista.getAdapter().getView(0, fila, lista));
        fila.findViewById(R.id.layoutLista).performClick();
        // Picking finishes the picker, which then starts destino; that start intent is returned.
        assertTrue(autos.isFinishing());
        return iniciada(autos, destino);
    }

    static boolean muestra(View v, String texto) {
        // A TextView (Buttons and EditTexts included) matches only on its full text. A group
        // searches its children depth-first and stops at the first hit, and any other view gives
        // false.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (muestra(((ViewGroup) v).getChildAt(i), texto)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String titulo(androidx.appcompat.app.AppCompatActivity a) {
        // Reads BarTitle inside the action bar's custom view, so it only works on screens that set
        // one.
        return texto(a.getSupportActionBar().getCustomView(), R.id.BarTitle);
    }

    @Test
    public void cadaFilaAbreSuPantallaTarifasYReglamento() {
        ServiciosActivity servicios = abreServicios();
        assertEquals("Servicios", titulo(servicios));
        // The returned intents are unused here: each call only needs the row to start that
        // activity.
        pulsa(servicios, R.id.layoutDomicilio, VerifikarActivity.class);
        pulsa(servicios, R.id.layoutLocaliza, LocalizaActivity.class);
        pulsa(servicios, R.id.layoutTutranky, TutrankyActivity.class);
        pulsa(servicios, R.id.layoutCalidadAire, CalidadAireActivity.class);
        // The tire row reuses the car picker and is told apart by its action extra.
        assertEquals("VerificaLLantas", pulsa(servicios, R.id.layoutVerificaLlantas,
                VerifikarAutosDetalleActivity.class).getStringExtra("action"));
        // Requisitos leaves the app; null asks iniciada for the ACTION_VIEW intent.
        Intent requisitos = pulsa(servicios, R.id.layoutRequisitos, null);
        assertEquals(Intent.ACTION_VIEW, requisitos.getAction());
        assertEquals("https://sedema.cdmx.gob.mx/programas/programa/verificacion-vehicular", requisitos.getDataString());

        TarifasActivity tarifas = abre(TarifasActivity.class, pulsa(servicios, R.id.layoutTarifas, TarifasActivity.class));
        assertEquals("Tarifas", titulo(tarifas));
        // muestra walks the whole decor view, so the fare label and its price only need to appear
        // somewhere on screen.
        assertTrue(muestra(tarifas.getWindow().getDecorView(), "Reposición de certificado de verificación"));
        assertTrue(muestra(tarifas.getWindow().getDecorView(), "$95.00"));

        ReglamentoActivity reglamento = abre(ReglamentoActivity.class,
                pulsa(servicios, R.id.layoutReglamento, ReglamentoActivity.class));
        // The two arrays are parallel: card i must open a page on host sitios[i].
        int[] tarjetas = {R.id.cardReglamentoCDMX, R.id.cardReglamentoEDOMEX, R.id.cardReglamentoMorelos,
                R.id.cardReglamentoPuebla, R.id.cardReglamentoTlaxcala};
        String[] sitios = {"www.ssc.cdmx.gob.mx", "legislacion.edomex.gob.mx", "cuernavaca.gob.mx",
                "pueblacapital.gob.mx", "sfp.tlaxcala.gob.mx"};
        for (int i = 0; i < tarjetas.length; i++) {
            Intent documento = pulsa(reglamento, tarjetas[i], null);
            assertEquals(Intent.ACTION_VIEW, documento.getAction());
            assertEquals(sitios[i], documento.getData().getHost());
        }
    }

    @Test
    public void localizaMarcaLosLugaresCercanosAlDispositivo() {
        // The permission is granted before any screen opens, so the device position set by
        // ubicacion can be read without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ubicacion(19.4300, -99.1500);
        LocalizaActivity localiza = abre(LocalizaActivity.class,
                pulsa(abreServicios(), R.id.layoutLocaliza, LocalizaActivity.class));
        assertEquals("Localiza", titulo(localiza));

        // Three parallel lists: the row, the screen title it must show, and the marker titles
        // expected for that category.
        int[] filas = {R.id.layoutGasolineras, R.id.layoutHospitales, R.id.layoutGruas};
        String[] titulos = {"Gasolineras", "Hospitales", "Grúas"};
        List<List<String>> esperados = Arrays.asList(
                Arrays.asList("Gasolinera Centro", "Gasolinera Reforma", "Gasolinera Circuito Interior", "Gasolinera Viaducto"),
                Arrays.asList("Hospital General de México Dr. Eduardo Liceaga", "Centro Médico Nacional Siglo XXI"),
                Arrays.asList("Grúas Rápidas del Centro", "Servicio de Grúas Narvarte"));
        for (int i = 0; i < filas.length; i++) {
            // MapaLocalizacionFragment is built as an activity, because that is the component
            // pulsa matched.
            MapaLocalizacionFragment mapa = abre(MapaLocalizacionFragment.class,
                    pulsa(localiza, filas[i], MapaLocalizacionFragment.class));
            assertEquals(titulos[i], titulo(mapa));
            GoogleMap[] g = new GoogleMap[1];
            ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> g[0] = m);
            espera(() -> g[0] != null && !g[0].getMarkers().isEmpty());
            // The camera is centred on the latitude set by ubicacion above.
            assertEquals(19.43, g[0].getCameraPosition().target.latitude, 1e-6);
            // Comparing as TreeSets ignores the order markers were added in; a missing or extra
            // place still fails.
            assertEquals(new TreeSet<>(esperados.get(i)),
                    g[0].getMarkers().stream().map(Marker::getTitle).collect(Collectors.toCollection(TreeSet::new)));
            assertTrue(g[0].getMarkers().get(0).getSnippet().endsWith("Ciudad de México, CDMX"));
        }
    }

    @Test
    public void cotizaLlantasDeUnAuto() {
        entraConAutos("tsrv.llantas@nortavel.mx", "456DEF");
        Intent picker = pulsa(abreServicios(), R.id.layoutVerificaLlantas, VerifikarAutosDetalleActivity.class);
        // A separate build of the picker, used only to read its heading; eligeAuto builds its own
        // from the same intent.
        assertEquals("Selecciona tu auto", texto(abre(VerifikarAutosDetalleActivity.class, picker), R.id.txtTitleSolicitud));
        VerificaLlantasFragment llantas = abre(VerificaLlantasFragment.class, eligeAuto(picker, VerificaLlantasFragment.class));
        assertEquals("Cotiza tus Llantas", titulo(llantas));
        // The quote screen comes prefilled from the chosen car and from the signed-in user's
        // e-mail.
        assertEquals("Chevrolet", texto(llantas, R.id.txtMarca));
        assertEquals("456DEF", texto(llantas, R.id.txtPlacas1).trim());
        assertEquals("1", texto(llantas, R.id.txtHolograma1).trim());

        EditText correo = llantas.findViewById(R.id.txtEmail);
        EditText telefono = llantas.findViewById(R.id.txtTelefono);
        assertEquals("tsrv.llantas@nortavel.mx", correo.getText().toString());
        // The checks run in order, e-mail empty, e-mail format, phone empty, phone length, then
        // rim, and each step fixes the field before so that the next message shows.
        correo.setText("");
        llantas.findViewById(R.id.btnVerificarLlantas).performClick();
        assertEquals("Capture el correo", correo.getError().toString());
        correo.setText("contacto@");
        llantas.findViewById(R.id.btnVerificarLlantas).performClick();
        assertEquals("Correo inválido, favor de verificar.", correo.getError().toString());
        correo.setText("contacto.llantas@correo.mx");
        llantas.findViewById(R.id.btnVerificarLlantas).performClick();
        assertEquals("Capture el teléfono", telefono.getError().toString());
        telefono.setText("55123");
        llantas.findViewById(R.id.btnVerificarLlantas).performClick();
        assertEquals("El teléfono debe ser a 10 caracteres", telefono.getError().toString());
        telefono.setText("55-1234-5678");
        llantas.findViewById(R.id.btnVerificarLlantas).performClick();
        esperaToast("Seleccione el Rin");

        ((Spinner) llantas.findViewById(R.id.cmbRines)).setSelection(3);
        // A phone the server refuses (11 digits): no quote is generated, and the user is told.
        telefono.setText("55123456789");
        llantas.findViewById(R.id.btnVerificarLlantas).performClick();
        esperaToast("Ocurrió un error al procesar la acción.");
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtTitulo));
        assertFalse(llantas.isFinishing());

        telefono.setText("55-1234-5678");
        llantas.findViewById(R.id.btnVerificarLlantas).performClick();
        // Requiring txtTitulo tells the confirmation apart from any other dialog shown while
        // sending.
        espera(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtTitulo) != null);
        Dialog confirmacion = ShadowDialog.getLatestDialog();
        assertEquals("Cotización Generada", texto(confirmacion.findViewById(android.R.id.content), R.id.txtTitulo));
        // The quotes desk's mail, then the same to the contact e-mail.
        List<ReplacementServer.Correo> correos = servidor.correos();
        // Counting back from the end relies on no other mail arriving after this send.
        ReplacementServer.Correo enviado = correos.get(correos.size() - 2);
        assertEquals("Cotización de llantas rin 16 - placas 456DEF", enviado.asunto);
        assertTrue(enviado.cuerpo.contains("Correo de contacto: contacto.llantas@correo.mx"));
        assertTrue(enviado.cuerpo.contains("Teléfono: 55-1234-5678"));
        assertEquals("contacto.llantas@correo.mx", correos.get(correos.size() - 1).para);
        assertEquals(enviado.asunto, correos.get(correos.size() - 1).asunto);

        // Accepting the confirmation closes the quote screen.
        confirmacion.findViewById(R.id.btnSi).performClick();
        assertTrue(llantas.isFinishing());
    }
}
