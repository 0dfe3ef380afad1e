/*
 * Opens the maps screen through MapasTest's helpers, picks the Milpa Alta marker and follows its
 * info window into VerificentrosFragment, built from the intent the map screen started. The first
 * test checks the detail texts and photo and the empty comment list. It then rejects a blank
 * comment, accepts a rated one and sees the marker's rating prefix change on the next map load.
 * The second test points the server address at a server that holds its reply, destroys the detail
 * screen mid-load, and checks that the progress dialog is dismissed.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mx.nortavel.utilerias.nortaVelVariables;

/** A verificentro's detail from its map window: photo, comments and a rated new comment. */
public class VerificentrosFragmentTest extends AppTestBase {

    /**
     * Marker titles hold this name between a "/" and a "!", after a rating prefix.
     */
    private static final String MILPA_ALTA = "Verificentro 9036 Milpa Alta";

    /**
     * Matches the "/name!" fragment instead of the whole title, because the rating before the
     * slash changes. More than one marker may match.
     */
    private static List<Marker> marcadores(GoogleMap mapa, String nombre) {
        return mapa.getMarkers().stream().filter(m -> m.getTitle().contains("/" + nombre + "!"))
                .collect(Collectors.toList());
    }

    @Test
    public void detalleYComentarioCalificado() {
        ubicacion(19.1925, -99.0230);
        MapasPagerActivity mapas = MapasTest.abreMapas();
        GoogleMap mapa = MapasTest.mapaDe(mapas, 0);
        Marker marcador = MapasTest.marcador(mapa, MILPA_ALTA);
        // Before any rated comment, the title's rating prefix is 0.0.
        assertTrue(marcador.getTitle().startsWith("0.0/"));
        mapa.clickMarker(marcador);
        mapa.clickInfoWindow();

        VerificentrosFragment detalle = Robolectric.buildActivity(VerificentrosFragment.class,
                shadowOf(mapas).getNextStartedActivity()).setup().get();
        assertEquals(MILPA_ALTA, ((TextView) detalle.findViewById(R.id.txtTituloDetalle)).getText().toString());
        assertEquals("Av. México 120, Col. Villa Milpa Alta, Milpa Alta",
                ((TextView) detalle.findViewById(R.id.txtDireccionDetalle)).getText().toString());
        // The photo is identified by the drawable resource it was created from.
        assertEquals(R.drawable.v36, shadowOf(((ImageView) detalle.findViewById(R.id.fotoverificentro))
                .getDrawable()).getCreatedFromResId());
        ListView comentarios = detalle.findViewById(R.id.listComentarios);
        espera(() -> comentarios.getAdapter() != null);
        // The wait ends once the server's answer installs an adapter; a count of zero means the
        // centre starts with no comments.
        assertEquals(0, comentarios.getAdapter().getCount());

        detalle.findViewById(R.id.btnAgregarCo).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        EditText texto = dialogo.findViewById(R.id.txtComentarioV);
        // Whitespace-only text counts as empty: the error is set and the dialog stays open.
        texto.setText("   ");
        dialogo.findViewById(R.id.btnAceptarComentario).performClick();
        assertEquals("Escriba un comentario", texto.getError().toString());
        assertTrue(dialogo.isShowing());

        // The ampersand and angle brackets must come back unchanged in the list row after the
        // round trip through the server.
        texto.setText("Atención rápida & amable <15 min>.");
        ((RatingBar) dialogo.findViewById(R.id.Rtb1)).setRating(4f);
        dialogo.findViewById(R.id.btnAceptarComentario).performClick();
        esperaToast("Comentario Exitoso.");
        assertFalse(dialogo.isShowing());
        espera(() -> comentarios.getAdapter().getCount() == 1);
        assertEquals("Atención rápida & amable <15 min>.", ((TextView) comentarios.getAdapter()
                .getView(0, null, comentarios).findViewById(R.id.txtcomentarioc)).getText().toString());

        // Back on the map, the next load shows the centre with its new rating (8 of 10: 4 stars).
        detalle.finish();
        // Moving the camera leads to a fresh marker load. The wait looks for this centre's marker
        // with the 4.0 prefix.
        mapa.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(19.1930, -99.0235)));
        espera(() -> marcadores(mapa, MILPA_ALTA).stream().anyMatch(m -> m.getTitle().startsWith("4.0/")));
    }

    @Test
    public void salirMientrasCargaLosComentarios() throws IOException {
        ubicacion(19.1925, -99.0230);
        MapasPagerActivity mapas = MapasTest.abreMapas();
        GoogleMap mapa = MapasTest.mapaDe(mapas, 0);
        mapa.clickMarker(MapasTest.marcador(mapa, MILPA_ALTA));
        mapa.clickInfoWindow();

        // The comments wait on the server while the user rotates the screen or leaves.
        CountDownLatch salio = new CountDownLatch(1);
        HttpServer lento = MapasTest.servidorQueEspera(salio);
        nortaVelVariables.setServidor("http://localhost:" + lento.getAddress().getPort());
        ActivityController<VerificentrosFragment> detalle = Robolectric.buildActivity(VerificentrosFragment.class,
                shadowOf(mapas).getNextStartedActivity()).setup();
        ProgressDialog procesando = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(procesando.isShowing());
        // Pausing, stopping and destroying the activity mid-load must dismiss the progress dialog
        // it opened.
        detalle.pause().stop().destroy();
        assertFalse(procesando.isShowing());
        // Releasing the latch only now lets the held request finish. stop(0) then closes the
        // server without a grace period.
        salio.countDown();
        lento.stop(0);
    }
}
