/*
 * Tests the two map pages of MapasPagerActivity, Verificentros and Corralones, against the test
 * server. controlDeMapas grants location, opens Mapas from drawer entry 2 and returns the
 * controller so that tests can recreate or destroy the activity; mapaDe waits for one page and its
 * map. Markers are found by a title containing the site's name between a slash and an exclamation
 * mark. sinCorrerLaPantalla polls without advancing the main looper, so the test decides when
 * queued main-thread work runs, and the helpers that point nortaVelVariables at another server set
 * it back to servidor.base() before returning.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mx.nortavel.utilerias.nortaVelVariables;

/** Mapas: verificentros and corralones around the visible region, and a marker's window. */
public class MapasTest extends AppTestBase {

    /** Opens Mapas from the drawer with the location permission granted. */
    static MapasPagerActivity abreMapas() {
        return controlDeMapas().get();
    }

    static ActivityController<MapasPagerActivity> controlDeMapas() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abreMenu(main, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Asserts the drawer started MapasPagerActivity and not the explanation sheet, so a
        // permission problem fails here.
        assertEquals(MapasPagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MapasPagerActivity.class, intent).setup();
    }

    /** The map of the pager's page at this position, once the page and its map exist. */
    static GoogleMap mapaDe(MapasPagerActivity mapas, int pagina) {
        // One-element arrays let the lambdas store their results, since locals captured by a
        // lambda must be effectively final.
        Fragment[] fragmento = new Fragment[1];
        // The page fragment is found by the tag "f" followed by its position, and it counts as
        // ready only once its view exists, because the map fragment is a child of that view.
        espera(() -> (fragmento[0] = mapas.getSupportFragmentManager().findFragmentByTag("f" + pagina)) != null
                && fragmento[0].getView() != null);
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) fragmento[0].getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        // getMapAsync may deliver the map later, so the test waits for the callback.
        espera(() -> mapa[0] != null);
        return mapa[0];
    }

    static Marker marcador(GoogleMap mapa, String nombre) {
        // Matching the name with its delimiters keeps a name from matching a longer one that
        // contains it.
        espera(() -> mapa.getMarkers().stream().anyMatch(m -> m.getTitle().contains("/" + nombre + "!")));
        return mapa.getMarkers().stream().filter(m -> m.getTitle().contains("/" + nombre + "!")).findFirst().get();
    }

    static long cuantos(GoogleMap mapa, String nombre) {
        // Counts instead of finding, so tests can assert a site was not added twice.
        return mapa.getMarkers().stream().filter(m -> m.getTitle().contains("/" + nombre + "!")).count();
    }

    @Test
    public void verificentrosYCorralonesAlrededorDeLaUbicacion() {
        ubicacion(19.4512, -99.1405);
        MapasPagerActivity mapas = abreMapas();
        TabLayout tabs = mapas.findViewById(R.id.tabsMapas);
        assertEquals("Verificentros", tabs.getTabAt(0).getText());
        assertEquals("Corralones", tabs.getTabAt(1).getText());

        GoogleMap verificentros = mapaDe(mapas, 0);
        // Waits until the map has zoomed to 15 around the location set above.
        espera(() -> verificentros.getCameraPosition().zoom == 15f);
        assertEquals(19.4512, verificentros.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-99.1405, verificentros.getCameraPosition().target.longitude, 1e-6);
        assertTrue(verificentros.isMyLocationEnabled());

        // Two camera moves (to the place, then the zoom): each loads its visible region, and a
        // site already on the map is not added again.
        Marker tlatelolco = marcador(verificentros, "Verificentro 9007 Tlatelolco");
        assertEquals(1, cuantos(verificentros, "Verificentro 9007 Tlatelolco"));
        // The snippet holds the site's id, and the info-window click below copies it to
        // nortaVelVariables.id ("7" here).
        assertEquals("7", tlatelolco.getSnippet());
        assertEquals(R.drawable.loc_v, tlatelolco.getIcon().getResourceId());
        verificentros.clickMarker(tlatelolco);
        View ventana = verificentros.getInfoWindowView();
        assertEquals("Verificentro 9007 Tlatelolco", texto(ventana, R.id.market_nombre));
        assertEquals("Eje Central Lázaro Cárdenas 1200, Col. Tlatelolco, Cuauhtémoc", texto(ventana, R.id.market_direccion));
        // The window shows the rating as the first three characters of the title, for example
        // "2.5" for the corralón below.
        assertEquals(tlatelolco.getTitle().substring(0, 3), texto(ventana, R.id.market_califi));
        verificentros.clickInfoWindow();
        Intent detalle = shadowOf(mapas).getNextStartedActivity();
        assertEquals(VerificentrosFragment.class.getName(), detalle.getComponent().getClassName());
        assertEquals("7", nortaVelVariables.id);

        tabs.getTabAt(1).select();
        GoogleMap corralones = mapaDe(mapas, 1);
        espera(() -> corralones.getCameraPosition().zoom == 15f);
        assertEquals(19.4512, corralones.getCameraPosition().target.latitude, 1e-6);
        Marker cuauhtemoc = marcador(corralones, "Depósito Vehicular Cuauhtémoc");
        assertEquals(R.drawable.loc_c, cuauhtemoc.getIcon().getResourceId());
        corralones.clickMarker(cuauhtemoc);
        assertEquals("2.5", texto(corralones.getInfoWindowView(), R.id.market_califi));
        assertEquals("Calle Mosqueta 101, Col. Guerrero, Cuauhtémoc", texto(corralones.getInfoWindowView(), R.id.market_direccion));

        // The server cannot be reached: the next move says so.
        nortaVelVariables.setServidor("http://localhost:1");
        corralones.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(19.4300, -99.1300)));
        esperaToast("Error de Conexiòn al Servidor.");
    }

    /** Waits for work on the app's threads without running the main looper. */
    static void sinCorrerLaPantalla(BooleanSupplier condicion) {
        // Polls every 10 ms for up to 15 s; an interrupt is recorded on the thread and the polling
        // goes on.
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            assertTrue("the expected state did not come within 15 s", System.currentTimeMillis() < limite);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Two quick moves over Tlatelolco: the first move's load comes back with its sites, then the
     * second one's fails (the server is gone) before the first is put on the map.
     */
    static void cargasEncimadas(GoogleMap mapa, Supplier<List<?>> ultimaCarga, String nombre) {
        // Each camera move posts work to the main looper, which runs only when the test runs it.
        // The first runOneTask starts the first move's load, and the test waits off the looper
        // until the static last-loaded list is a new object; the server is then switched off
        // before the second task runs, so the second load fails before the first load's markers
        // are added.
        ShadowLooper pantalla = shadowOf(Looper.getMainLooper());
        List<?> antes = ultimaCarga.get();
        // Clears older toasts so the wait below can only match this run's failure.
        ShadowToast.reset();
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(19.4512, -99.1405), 15));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(19.4512, -99.1405), 15));
        pantalla.runOneTask();
        // Compares identity: a new list object means the first load has come back.
        sinCorrerLaPantalla(() -> ultimaCarga.get() != antes);
        nortaVelVariables.setServidor("http://localhost:1");
        pantalla.runOneTask();
        // A null list means the second load has failed.
        sinCorrerLaPantalla(() -> ultimaCarga.get() == null);
        esperaToast("Error de Conexiòn al Servidor.");
        // The first load's markers must still reach the map after the failure.
        marcador(mapa, nombre);
        nortaVelVariables.setServidor(servidor.base());
    }

    @Test
    public void unaCargaFallidaNoBorraLaAnterior() {
        MapasPagerActivity mapas = abreMapas();
        cargasEncimadas(mapaDe(mapas, 0), () -> MapaFragment.sitesListMarkert, "Verificentro 9007 Tlatelolco");
        ((TabLayout) mapas.findViewById(R.id.tabsMapas)).getTabAt(1).select();
        cargasEncimadas(mapaDe(mapas, 1), () -> MapaCorralonesFragment.sitesListMarkertC, "Depósito Vehicular Cuauhtémoc");
    }

    /** The user moves this map to a place; the load of its region comes back and is shown. */
    static void mueveYCarga(GoogleMap mapa, double lat, double lng) {
        ShadowLooper pantalla = shadowOf(Looper.getMainLooper());
        // Idles to start the load, waits off the looper until the load posts its result back, then
        // idles again so the markers are added.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        ShadowLooper.idleMainLooper();
        sinCorrerLaPantalla(() -> !pantalla.isIdle());
        ShadowLooper.idleMainLooper();
    }

    /** The user pans each map away and back: every site keeps one marker. */
    @Test
    public void idaYVueltaSinMarcadoresRepetidos() {
        MapasPagerActivity mapas = abreMapas();
        GoogleMap verificentros = mapaDe(mapas, 0);
        mueveYCarga(verificentros, 19.4512, -99.1405);
        assertEquals(1, cuantos(verificentros, "Verificentro 9007 Tlatelolco"));
        // To Milpa Alta: only the centre of that region comes.
        int antes = verificentros.getMarkers().size();
        mueveYCarga(verificentros, 19.1925, -99.0230);
        // Milpa Alta adds exactly one marker, appended at index antes, and its snippet is the id
        // 36.
        assertEquals(antes + 1, verificentros.getMarkers().size());
        assertEquals("36", verificentros.getMarkers().get(antes).getSnippet());
        // And back: nothing is added again.
        mueveYCarga(verificentros, 19.4512, -99.1405);
        assertEquals(antes + 1, verificentros.getMarkers().size());
        assertEquals(1, cuantos(verificentros, "Verificentro 9007 Tlatelolco"));

        ((TabLayout) mapas.findViewById(R.id.tabsMapas)).getTabAt(1).select();
        GoogleMap corralones = mapaDe(mapas, 1);
        mueveYCarga(corralones, 19.4512, -99.1405);
        // A second move to the same place must not add the Cuauhtémoc site again.
        mueveYCarga(corralones, 19.4512, -99.1405);
        assertEquals(1, cuantos(corralones, "Depósito Vehicular Cuauhtémoc"));
    }

    /** A server that holds every request until this latch opens, and then fails it. */
    static HttpServer servidorQueEspera(CountDownLatch suelta) throws IOException {
        // Port 0 takes a free port; each request blocks on the latch, then gets a 500 with no body
        // (length -1).
        HttpServer lento = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        lento.createContext("/", intercambio -> {
            try {
                suelta.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            intercambio.sendResponseHeaders(500, -1);
            intercambio.close();
        });
        lento.start();
        return lento;
    }

    /** The user leaves Mapas while this page's load waits on the server, which then fails. */
    static void saleAntesDeQueFalle(int pagina) throws IOException {
        CountDownLatch salio = new CountDownLatch(1);
        HttpServer lento = servidorQueEspera(salio);
        ActivityController<MapasPagerActivity> control = controlDeMapas();
        ((TabLayout) control.get().findViewById(R.id.tabsMapas)).getTabAt(pagina).select();
        GoogleMap mapa = mapaDe(control.get(), pagina);
        // Points the app at the held server, so the load started by the move below stays pending.
        nortaVelVariables.setServidor("http://localhost:" + lento.getAddress().getPort());
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(19.4512, -99.1405), 15));
        ShadowLooper.idleMainLooper();
        // The activity is torn down while the load is still held, so its failure is delivered
        // after the page is destroyed; the test passes only if handling that failure throws
        // nothing.
        control.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        salio.countDown();
        // Waits off the looper for the failure to be posted back, then runs it.
        sinCorrerLaPantalla(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        ShadowLooper.idleMainLooper();
        lento.stop(0);
        nortaVelVariables.setServidor(servidor.base());
    }

    @Test
    public void salirConUnaCargaEnCurso() throws IOException {
        saleAntesDeQueFalle(0);
        saleAntesDeQueFalle(1);
    }

    /**
     * The user took the location permission back in the settings, with no explanation due, and
     * returns to Mapas: each map asks for it again.
     */
    @Test
    public void sinPermisoNiExplicacionCadaMapaLoPide() {
        ActivityController<MapasPagerActivity> control = controlDeMapas();
        mapaDe(control.get(), 0);
        // The permission is taken back before recreate, and the rationale flag stays false.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapasPagerActivity mapas = control.recreate().get();
        mapaDe(mapas, 0);
        ShadowActivity.PermissionsRequest verificentros = shadowOf(mapas).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, verificentros.requestedPermissions[0]);
        // Both pages ask with request code 333, and assertNotSame below shows that the second page
        // made its own request.
        assertEquals(333, verificentros.requestCode);

        ((TabLayout) mapas.findViewById(R.id.tabsMapas)).getTabAt(1).select();
        mapaDe(mapas, 1);
        ShadowActivity.PermissionsRequest corralones = shadowOf(mapas).getLastRequestedPermission();
        assertNotSame(verificentros, corralones);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, corralones.requestedPermissions[0]);
        assertEquals(333, corralones.requestCode);
    }

    @Test
    public void sinPermisoLaHojaExplicativa() {
        Application app = RuntimeEnvironment.getApplication();
        // The rationale flag makes the drawer show the explanation sheet instead of asking at
        // once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abreMenu(main, 2);
        Dialog hoja = ShadowDialog.getLatestDialog();
        assertEquals("nortaVel / Verificentros", texto(hoja.findViewById(android.R.id.content), R.id.txtTitulo));
        // Declining closes the sheet and shows a toast explaining that the maps need the
        // permission.
        hoja.findViewById(R.id.btnNo).performClick();
        assertFalse(hoja.isShowing());
        assertEquals("Para poder visualizar los mapas, se requiere que otorgues los permisos en tu dispositivo.",
                ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        abreMenu(main, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSi).performClick();
        // Accepting asks for the permission with MainActivity's own request code.
        ShadowActivity.PermissionsRequest pedido = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, pedido.requestedPermissions[0]);
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, pedido.requestCode);
    }
}
