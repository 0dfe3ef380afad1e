/*
 * Tests the air quality screen reached from Servicios. With the location permission and a last GPS
 * fix it shows the index, band, main pollutant and place for the device; the place comes from the
 * GeocoderDelDispositivo shadow listed in @Config. The first test goes through the population
 * rows, the band rows and the info sheet opened from the menu. The second covers a refused
 * permission and a location the service answers with an error. The expected numbers depend on the
 * data served for the given coordinates.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Calidad del aire (Servicios): the air quality where the device is, its groups and bands. */
@Config(shadows = GeocoderDelDispositivo.class)
public class CalidadAireActivityTest extends AppTestBase {

    /** Servicios from the drawer, then its Calidad del aire row. */
    private static CalidadAireActivity abreDesdeServicios() {
        // Drawer position 7 is used to reach Servicios, and the intent it starts is replayed into
        // ServiciosActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abreMenu(main, 7);
        ServiciosActivity servicios = Robolectric.buildActivity(ServiciosActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        servicios.findViewById(R.id.layoutCalidadAire).performClick();
        Intent intent = shadowOf(servicios).getNextStartedActivity();
        // Checks that the row starts CalidadAireActivity before building that activity from the
        // intent.
        assertEquals(CalidadAireActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CalidadAireActivity.class, intent).setup().get();
    }

    private static void asentar() {
        // Advances the main looper by one second and runs what comes due, giving the sheet's
        // animated state change time to finish.
        ShadowLooper.idleMainLooper(1000);
    }

    @Test
    public void calidadDelAireDondeEstaElDispositivo() {
        // Granted before the screen opens, so it reads the location instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ubicacion(19.4246, -99.1196);
        Address lugar = new Address(Locale.getDefault());
        lugar.setLocality("Ciudad de México");
        lugar.setAdminArea("CDMX");
        // The shadow geocoder answers with this single address, which gives the place label
        // checked below.
        GeocoderDelDispositivo.setFromLocation(Collections.singletonList(lugar));

        CalidadAireActivity aire = abreDesdeServicios();
        // Waits for a numeric index first and then for the place, since the two can be filled in
        // at different times.
        espera(() -> texto(aire, R.id.lblIndiceCalidadAire).matches("\\d+"));
        espera(() -> texto(aire, R.id.lblUbicacion).equals("Ciudad de México, CDMX"));
        // Near the Merced station: PM2.5 leads, 79 is in the local band Aceptable.
        assertEquals("Aceptable", texto(aire, R.id.lblCalidadAire));
        assertEquals("79", texto(aire, R.id.lblIndiceCalidadAire));
        assertEquals("PM2.5", texto(aire, R.id.lblContaminante));
        assertEquals("Calidad del aire aceptable: puedes realizar actividades al aire libre.",
                texto(aire, R.id.lblRecomendaciones));
        assertEquals(Color.rgb(255, 212, 0),
                aire.findViewById(R.id.olayoutEstatus).getBackgroundTintList().getDefaultColor());

        // Each population row: its recommendation, and only its row highlighted.
        int[][] grupos = {{R.id.olayoutGeneral, R.id.viewGeneral, R.id.olayoutBgGeneral},
                {R.id.olayoutAsma, R.id.viewAsma, R.id.olayoutBgAsma}, {R.id.olayoutNinos, R.id.viewNinos, R.id.olayoutBgNinos},
                {R.id.olayoutAdultosM, R.id.viewAdultosM, R.id.olayoutBgAdultosM},
                {R.id.olayoutEmbarazadas, R.id.viewEmbarazadas, R.id.olayoutBgEmbarazadas},
                {R.id.olayoutActivos, R.id.viewActivos, R.id.olayoutBgActivos},
                {R.id.olayoutCorazon, R.id.viewCorazon, R.id.olayoutBgCorazon}};
        String[] recomendaciones = {"Calidad del aire aceptable: puedes realizar actividades al aire libre.",
                "Reduce las actividades intensas al aire libre si presentas tos o falta de aire.",
                "Los niños pueden jugar al aire libre; vigila si presentan molestias.",
                "Si notas molestias, reduce las actividades intensas al aire libre.",
                "Puedes salir con normalidad; evita las zonas de mucho tránsito.",
                "Puedes entrenar al aire libre; si eres muy sensible, baja la intensidad.",
                "Reduce el esfuerzo prolongado al aire libre si sientes molestias."};
        // Rows are clicked from last to first, so the loop ends on the general row. After each
        // click, only that row's marker is visible and only its background is tinted #2563EB;
        // every other row is transparent.
        for (int i = grupos.length - 1; i >= 0; i--) {
            aire.findViewById(grupos[i][0]).performClick();
            assertEquals(recomendaciones[i], texto(aire, R.id.lblRecomendaciones));
            for (int[] g : grupos) {
                // Compared by reference, since each row is its own array.
                boolean elegido = g == grupos[i];
                assertEquals(elegido ? View.VISIBLE : View.GONE, aire.findViewById(g[1]).getVisibility());
                assertEquals(elegido ? Color.parseColor("#2563EB") : Color.TRANSPARENT,
                        aire.findViewById(g[2]).getBackgroundTintList().getDefaultColor());
            }
        }

        // Each quality band fills the description card.
        int[] bandas = {R.id.olayoutCBuena, R.id.olayoutCAceptable, R.id.olayoutCMala, R.id.olayoutCMuyMala, R.id.olayoutCExtMala};
        int[] riesgos = {R.string.descRCalidadBuena, R.string.descRCalidadAceptable, R.string.descRCalidadMala,
                R.string.descRCalidadMMala, R.string.descRCalidadEMala};
        int[] consejos = {R.string.descReCalidadBuena, R.string.descReCalidadAceptable, R.string.descReCalidadMala,
                R.string.descReCalidadMMala, R.string.descReCalidadEMala};
        String[] colores = {"#4CAF50", "#FFEB3B", "#FF9800", "#F44336", "#8F3F97"};
        // Each band row sets both description texts from string resources and sets the card color
        // to its entry in colores.
        for (int i = 0; i < bandas.length; i++) {
            aire.findViewById(bandas[i]).performClick();
            assertEquals(aire.getString(riesgos[i]), texto(aire, R.id.lblDescRiesgos));
            assertEquals(aire.getString(consejos[i]), texto(aire, R.id.lblDescRecomendaciones));
            assertEquals(Color.parseColor(colores[i]),
                    ((CardView) aire.findViewById(R.id.cardCalidad)).getCardBackgroundColor().getDefaultColor());
        }

        BottomSheetBehavior<View> hoja = BottomSheetBehavior.from(aire.findViewById(R.id.olayoutCalidadAire));
        // The info sheet starts hidden.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, hoja.getState());
        ShadowActivity sombra = shadowOf(aire);
        // Here the menu item with id btnAutoAgregar opens the info sheet: one tap expands it.
        sombra.clickMenuItem(R.id.btnAutoAgregar);
        asentar();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, hoja.getState());
        // Back with the sheet open only hides it, and the activity stays.
        aire.onBackPressed();
        asentar();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, hoja.getState());
        assertFalse(aire.isFinishing());
        // Two taps in a row open the sheet and hide it again, so the item toggles.
        sombra.clickMenuItem(R.id.btnAutoAgregar);
        asentar();
        sombra.clickMenuItem(R.id.btnAutoAgregar);
        asentar();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, hoja.getState());
        // Back with the sheet hidden finishes the screen.
        aire.onBackPressed();
        assertTrue(aire.isFinishing());
    }

    @Test
    public void permisoNegadoYRespuestaDeError() {
        // With no permission granted, the screen asks for fine location as soon as it is set up.
        CalidadAireActivity sinPermiso = Robolectric.buildActivity(CalidadAireActivity.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(sinPermiso).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, pedido.requestedPermissions[0]);
        // The request is answered as denied, as the system dialog would report it.
        sinPermiso.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        esperaToast("Favor de modificar el permiso de ubicación en la configuración de la aplicación.");

        // Far from every monitoring station: the service answers an error.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new screen is opened so that it reads the new fix, now with the permission granted.
        ubicacion(25.6866, -100.3161);
        Robolectric.buildActivity(CalidadAireActivity.class).setup();
        esperaToast("Ocurrió un error al procesar la acción.");
    }
}
