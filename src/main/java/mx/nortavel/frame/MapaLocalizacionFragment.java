/*
 * Shows a Google map centred on the device's last known location and marks nearby places found
 * through the Places client. Control starts at onMapReady, which calls cargarPosition. That method
 * checks Play services, asks for fine location through activityResultLauncher when needed (whose
 * callback calls cargarPosition again), then centres the camera through onLocationChanged and
 * starts executeThreadCargaLugares. The worker shows the progress dialog, runs CargaLugares on a
 * background thread and posts the result to the main thread, where markers are drawn or a toast is
 * shown. The search reads mLatitude and mLongitude, so the camera step must run before it.
 */
package mx.nortavel.frame;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Despite its name, an Activity (started by LocalizaActivity): a map around the device's last known
 * location with the nearby places of the requested kind as markers. The "type" extra names a place
 * type (gas_station, hospital); when "localiza" is "Gruas" the places are tow trucks, searched by
 * keyword because there is no place type for them.
 */
public class MapaLocalizacionFragment extends AppCompatActivity implements LocationListener, OnMapReadyCallback {
    private GoogleMap map;
    private SupportMapFragment mapView;
    PlacesClient placesClient = null;
    ActivityResultLauncher<String[]> activityResultLauncher;
    /**
     * A one-element array so that the permission callback can write it. It holds the grant result
     * of the last permission request.
     */
    final boolean[] isPermission = {false};
    /**
     * Shown when executeThreadCargaLugares is constructed and dismissed in its onPostExecuteWork.
     * It is not cancelable, so it blocks the screen for the whole search.
     */
    ProgressDialog progressDialog;
    /**
     * Set by onLocationChanged and read by CargaLugares on the background thread. Both stay 0
     * until a location is found.
     */
    double mLatitude = 0;
    double mLongitude = 0;

    /**
     * Radius of the nearby search, in metres.
     */
    static final double RADIO = 5000;
    /**
     * Static and public, so it is shared across instances. CargaLugares overwrites it on each
     * search, with null on failure.
     */
    public static List<Place> sitesListPlaces;

    private String type = "";
    private String localiza = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_mapa_localizacion);

        // Either extra may be absent. Null and "" are treated alike.
        type = getIntent().getStringExtra("type");
        localiza = getIntent().getStringExtra("localiza");
        if (type == null)
            type = "";
        if (localiza == null)
            localiza = "";

        // The title follows the same precedence as the search: "Gruas" in localiza, compared
        // without case, wins over any type, while type must match exactly.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView barTitle = getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
        if (localiza.equalsIgnoreCase("Gruas"))
            barTitle.setText("Grúas");
        else if (type.equals("gas_station"))
            barTitle.setText("Gasolineras");
        else if (type.equals("hospital"))
            barTitle.setText("Hospitales");
        else
            barTitle.setText("Localiza");

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Espere por favor...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The Places SDK is initialized once per process. Later activities reuse it.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.API_KEY_PLACES));
        }
        placesClient = Places.createClient(this);

        // Registered in onCreate because registration has to happen before the activity starts.
        // Launching it later from cargarPosition is then allowed.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // The loop keeps the value of the last entry. Only fine location is
                        // requested, so that is its grant. If it is granted, cargarPosition runs
                        // again and now passes the permission check.
                        for (boolean permiso : result.values()) {
                            isPermission[0] = permiso;
                        }

                        if (isPermission[0]) {
                            cargarPosition();
                        } else {
                            Toast.makeText(getApplicationContext(), "Favor de modificar el permiso de ubicación en la configuración de la aplicación.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // getMapAsync calls onMapReady on the main thread once the map is usable. Nothing is
        // loaded before that.
        mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapView.getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        cargarPosition();
    }

    public void cargarPosition() {
        // If Play services are missing or unusable, the library's resolution dialog is shown with
        // request code 10 and nothing else happens. getErrorDialog returns null for errors it
        // cannot resolve.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status, 10);
            if (dialog != null) {
                dialog.show();
            }
        } else {
            // map stays null until onMapReady, so a permission result that arrives earlier does
            // nothing here.
            if (map != null) {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Only a denied fine-location permission triggers the request. Its result comes
                // back into this method through the launcher callback.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    activityResultLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                } else {
                    // Allowed here because the permission was checked just above.
                    map.setMyLocationEnabled(true);
                    // GPS first, the network provider as fallback. Without a cached fix nothing is
                    // centred or searched.
                    Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) {
                        location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if (location != null) {
                        // Centring first sets mLatitude and mLongitude, which the search then
                        // reads.
                        onLocationChanged(location);
                        new executeThreadCargaLugares().getinformation();
                    }
                }
            }
        }
    }

    /**
     * In this code it is called from cargarPosition with the cached fix, on a path where map is
     * already non-null.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 13));
    }

    /**
     * Runs on the background thread. Returns null on any failure.
     */
    public List<Place> CargaLugares() {
        try {
            // Tow trucks have no place type: they are found by keyword, the others by type.
            if (localiza.equalsIgnoreCase("Gruas")) {
                // Passes an empty type with the keyword, while the else branch passes the
                // requested type with an empty keyword. Both search within RADIO (5000 m) of the
                // current point.
                sitesListPlaces = placesClient.searchNearby(new LatLng(mLatitude, mLongitude), RADIO, "", "grúas");
            } else {
                sitesListPlaces = placesClient.searchNearby(new LatLng(mLatitude, mLongitude), RADIO, type, "");
            }
        } catch (Exception e) {
            // Any exception becomes null, which onPostExecuteWork reports as a connection error.
            e.printStackTrace();
            sitesListPlaces = null;
        }
        return sitesListPlaces;
    }

    private class executeThreadCargaLugares {

        /**
         * The dialog appears as soon as the worker is built on the main thread, before the
         * background task starts.
         */
        public executeThreadCargaLugares() {
            progressDialog.show();
        }

        public void getinformation(String... params) {
            // Each search uses a new single-thread executor. The handler on the main looper posts
            // the result back, so the map and the toasts are only touched on the UI thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final List<Place> lugares = doInBackgroundWork();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(lugares);
                        }
                    });
                }
            });
        }

        public List<Place> doInBackgroundWork() {
            return CargaLugares();
        }

        public void onPostExecuteWork(List<Place> result) {
            // Dismissed first, so that success, an empty result and an error all close the dialog.
            progressDialog.dismiss();

            if (result != null) {
                if (result.size() > 0) {
                    // Old markers are cleared only when there are new ones, so an empty result
                    // keeps the previous markers and shows a toast. Each place becomes one marker,
                    // with its name as title, its address as snippet and the loc_v icon.
                    map.clear();
                    for (Place lugar : result) {
                        MarkerOptions options = new MarkerOptions();
                        options.title(lugar.getName());
                        options.snippet(lugar.getAddress());
                        options.position(lugar.getLatLng());
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_v));
                        map.addMarker(options);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No se encontraron lugares cercanos.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Error de conexión.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
