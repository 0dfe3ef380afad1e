/*
 * Lets the user set a pickup point ("R") and a delivery point ("E") on a map, then passes both
 * points and their address labels to the next screen. Once the map is ready, cargarPosition checks
 * Play services and the location permission, centres on the last known fix and reverse-geocodes it
 * into both points. Tapping an address row sets estatusUbicacion and opens Places autocomplete,
 * whose result moves that point and redraws the markers. Dragging a marker re-geocodes its new
 * position the same way. On continue, the coordinates and labels are merged into the incoming
 * paramsServicio JSON.
 */
package mx.nortavel.frame;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class VerifickarAgregaUbicacionesActivity extends AppCompatActivity implements View.OnClickListener,
        LocationListener, OnMapReadyCallback, GoogleMap.OnMarkerDragListener {
    private LinearLayout olayotuAtras;
    private LinearLayout olayoutAddress, olayoutAddressEntrega;
    private BottomSheetBehavior bottomSheetBehavior;
    private Button btnBuscar, btnContinuar;
    PlacesClient placesClient = null;
    List<Place.Field> fields = null;
    ActivityResultLauncher<Intent> activityResultLauncherPlaces;
    private TextView lblAddress, lblAddressEntrega;
    /**
     * Static, so the last fix read by cargarPosition is shared by every instance of this activity
     * and outlives it.
     */
    static Location location;
    private GoogleMap map;
    private SupportMapFragment mapView;
    ActivityResultLauncher<String[]> activityResultLauncher;
    /**
     * One-element array holding the outcome of the latest permission request, written by the
     * callback registered in onCreate.
     */
    final boolean[] isPermission = {false};
    /**
     * The Actual pair is the pickup (R) point and the Entrega pair is the delivery (E) point, and
     * 0,0 counts as not chosen. mLatitude and mLongitude hold the last position centred by
     * onLocationChanged.
     */
    double mLatitudActual, mLongitudActual, mLatitudEntrega = 0, mLongitudEntrega = 0, mLatitude, mLongitude;
    ProgressDialog progressDialog;
    /**
     * Either "R" or "E". The autocomplete result and the drag handlers read it to decide which
     * coordinate pair and label to update, so it must be set before either flow starts.
     */
    private String estatusUbicacion = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_verifickar_agrega_ubicaciones);
        olayotuAtras = findViewById(R.id.olayotuAtras);
        olayoutAddress = findViewById(R.id.olayoutAddress);
        olayoutAddressEntrega = findViewById(R.id.olayoutAddressEntrega);
        btnBuscar = findViewById(R.id.btnBuscar);
        btnContinuar = findViewById(R.id.btnContinuar);
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.botomsheetlayout_address));
        lblAddress = findViewById(R.id.lblAddress);
        lblAddressEntrega = findViewById(R.id.lblAddressEntrega);
        mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // The map is only touched after onMapReady runs, and that callback is what starts location
        // loading through cargarPosition.
        mapView.getMapAsync(this);
        olayotuAtras.setOnClickListener(this);
        olayoutAddress.setOnClickListener(this);
        olayoutAddressEntrega.setOnClickListener(this);
        btnContinuar.setOnClickListener(this);
        // The sheet stays hidden until the first address or place arrives. showAddress and the
        // place callback then expand it and make it non-hideable.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Places must be initialized before createClient, and this guard keeps it to one
        // initialization per process.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.API_KEY_PLACES));
        }
        placesClient = Places.createClient(this);
        // The autocomplete callback reads NAME, ADDRESS and LAT_LNG from the returned Place, so
        // only these requested fields are filled in.
        fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Espere por favor...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Launchers have to be registered before the activity reaches STARTED, which is why both
        // this one and the Places one in initializeOnResult are set up inside onCreate.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // Only the last entry of the map decides the outcome. With the single
                        // permission requested in cargarPosition, that entry is the
                        // fine-location grant.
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

        // Registers activityResultLauncherPlaces. Calling this later than onCreate would make
        // registerForActivityResult throw, because the activity would already be started.
        initializeOnResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.olayotuAtras:
                finish();
                break;
            case R.id.olayoutAddress:
                // The target is set before the search is launched because the result callback
                // reads estatusUbicacion when it returns.
                estatusUbicacion = "R";
                initializeSearchAddress();
                break;
            case R.id.olayoutAddressEntrega:
                estatusUbicacion = "E";
                initializeSearchAddress();
                break;
            case R.id.btnContinuar:
                // openActivity attaches the JSON built by sendParams and also finishes this
                // screen.
                openActivity(this, VerifickarDetallesSolicitud.class);
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        LatLng latLng = new LatLng(mLatitude, mLongitude);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0F));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(18)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.setOnMarkerDragListener(this);
        cargarPosition();
    }

    /**
     * Called from onMapReady and again from the permission callback once access is granted.
     * Without Play services it only shows the error dialog, with request code 10, and loads no
     * position.
     */
    public void cargarPosition() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status, 10);
            if (dialog != null) {
                dialog.show();
            }
        } else {
            // The permission callback can run before onMapReady, so without a map nothing is done
            // here and onMapReady will call this method later.
            if (map != null) {
                LocationManager l = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                // A denial triggers the request, and the permission callback registered in
                // onCreate calls this method again when the permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    activityResultLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                } else {
                    map.setMyLocationEnabled(true);
                    // GPS is tried first and network second. If both return null, the map stays
                    // put, no address is looked up and the sheet stays hidden.
                    location = l.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) {
                        location = l.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                    if (location != null) {
                        // Call the onLocationChanged function to center the map.
                        onLocationChanged(location);

                        // Clear the Map Markers.
                        map.clear();

                        // Reverse-geocodes the fix and, through getAdressUsser, sets both pickup
                        // and delivery to it.
                        getAdressUsser(location.getLatitude(), location.getLongitude());
                    }
                }
            }
        }
    }

    /**
     * Returns the string extra stored under key, or "" when the intent's extras lack that key.
     */
    private String getValueExtras(String key) {
        String result = "";

        if (getIntent().getExtras().containsKey(key))
            result = getIntent().getExtras().getString(key);

        return result;
    }

    private void getAdressUsser(double latitud, double longitud) {
        try {
            // A fresh fix resets both pickup (R) and delivery (E) to the current position.
            // Afterwards the delivery coordinates are non-zero, so the "other marker" branches in
            // initializeOnResult apply.
            mLatitudActual = latitud;
            mLongitudActual = longitud;
            mLatitudEntrega = mLatitudActual;
            mLongitudEntrega = mLongitudActual;
            Geocoder geocoder;
            // Uses the device's default locale, so the address lines come back in that language.
            geocoder = new Geocoder(this, Locale.getDefault());
            // On API 33 and above, the listener overload runs asynchronously and its callback may
            // arrive off the main thread, so the labels are updated through runOnUiThread. Below
            // 33, the lookup blocks, so it runs on a worker thread and posts back the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                geocoder.getFromLocation(latitud, longitud, 1, list -> runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAddress(list);
                    }
                }));
            } else {
                // A new single-thread executor is made for each lookup. shutdown lets the queued
                // lookup finish and then frees the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<Address> addresses = geocoder.getFromLocation(latitud, longitud, 1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAddress(addresses);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                executor.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAddress(List<Address> addresses) {
        // When the geocoder returns no result (empty or null), both labels keep their current text.
        if (addresses != null && !addresses.isEmpty()) {
            // Only the first address line of the first result is used. Both labels get the same
            // text because both points were just set to the current position.
            String address = addresses.get(0).getAddressLine(0);
            lblAddress.setText(address);
            lblAddressEntrega.setText(address);

            // The sheet is expanded only when it is hidden. Any other state is left as the user
            // set it.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setHideable(false);
            }
        }
    }

    private void initializeSearchAddress() {
        try {
            // Results are limited to Mexico. The callback reads the name, address and LatLng, so
            // those fields must stay in the list built in onCreate.
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields)
                    .setCountry("MX")
                    .build(this);
            // The chosen place comes back in the callback registered by initializeOnResult.
            activityResultLauncherPlaces.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts cls without an animation and with the paramsServicio extra, then finishes the given
     * activity so it leaves the back stack.
     */
    private void openActivity(Activity activity, Class<?> cls) {
        Intent newActivity = new Intent(activity, cls);
        newActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        newActivity.putExtra("paramsServicio", sendParams());
        activity.startActivity(newActivity);
        activity.finish();
    }

    /**
     * Parses the incoming paramsServicio extra, adds NU_LatR, NU_LngR, NU_LatE and NU_LngE as
     * numbers plus the two label texts, and returns the result. For example, {"id":5} becomes
     * {"id":5,"NU_LatR":..., "NB_DireccionE":...}. If parsing or putting throws, it returns ""
     * instead.
     */
    private String sendParams() {
        String result = "";

        try {
            JSONObject paramsServicio = new JSONObject(getIntent().getStringExtra("paramsServicio"));

            paramsServicio.put("NU_LatR", mLatitudActual);
            paramsServicio.put("NU_LngR", mLongitudActual);
            paramsServicio.put("NU_LatE", mLatitudEntrega);
            paramsServicio.put("NU_LngE", mLongitudEntrega);
            paramsServicio.put("NB_DireccionR", lblAddress.getText().toString());
            paramsServicio.put("NB_DireccionE", lblAddressEntrega.getText().toString());

            result = paramsServicio.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Registers the Places launcher. On RESULT_OK it stores the place into the point selected by
     * estatusUbicacion, redraws the markers, moves the camera and updates the matching label.
     * Error and cancel results only show a toast.
     */
    public void initializeOnResult() {
        try {
            activityResultLauncherPlaces = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == RESULT_OK) {
                                Place place = Autocomplete.getPlaceFromIntent(result.getData());

                                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    bottomSheetBehavior.setHideable(false);
                                }

                                if (estatusUbicacion.trim().equals("R")) {
                                    mLatitudActual = place.getLatLng().latitude;
                                    mLongitudActual = place.getLatLng().longitude;
                                } else if (estatusUbicacion.trim().equals("E")) {
                                    mLatitudEntrega = place.getLatLng().latitude;
                                    mLongitudEntrega = place.getLatLng().longitude;
                                }

                                // The search button shows the chosen place's name whichever point
                                // was changed.
                                btnBuscar.setText(place.getName());
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                LatLng latLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                                builder.include(latLng);
                                // Set to true only when a second marker is drawn, and it decides
                                // between a zoomed camera and a bounds-fitted one.
                                boolean marcar = false;
                                //MARCADOR PUNTO 1
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.title((estatusUbicacion.trim().equals("R")) ? "Recolección" : "Entrega");
                                markerOptions.position(latLng);
                                markerOptions.draggable(true);

                                if (estatusUbicacion.trim().equals("R")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_v));
                                } else if (estatusUbicacion.trim().equals("E")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_c));
                                }

                                // Clearing before adding keeps at most two markers on the map: the
                                // chosen place and, if set, the opposite point.
                                map.clear();
                                map.addMarker(markerOptions);

                                // A coordinate pair of 0,0 means "not chosen yet" (see the initial
                                // values of mLatitudEntrega and mLongitudEntrega). Only a chosen
                                // opposite point gets a second marker and a bounds-fitted camera.
                                if (estatusUbicacion.trim().equals("R") && mLatitudEntrega != 0 && mLongitudEntrega != 0) {
                                    // The first fix sets both points, so after any fix the
                                    // opposite point is already non-zero. For example, with a fix
                                    // at 19.4,-99.1, picking a pickup at 19.5,-99.2 adds an
                                    // "Entrega" marker at 19.4,-99.1 and fits both in view.
                                    LatLng latLng1 = new LatLng(mLatitudEntrega, mLongitudEntrega);
                                    builder.include(latLng1);

                                    MarkerOptions markerOptions1 = new MarkerOptions();
                                    markerOptions1.title("Entrega");
                                    markerOptions1.position(latLng1);
                                    markerOptions1.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_c));
                                    markerOptions1.draggable(true);
                                    map.addMarker(markerOptions1);
                                    marcar = true;
                                }

                                if (estatusUbicacion.trim().equals("E") && mLatitudActual != 0 && mLongitudActual != 0) {
                                    //MARCADOR PUNTO DOS
                                    LatLng latLng1 = new LatLng(mLatitudActual, mLongitudActual);
                                    builder.include(latLng1);

                                    MarkerOptions markerOptions1 = new MarkerOptions();
                                    markerOptions1.position(latLng1);
                                    markerOptions1.title("Recolección");
                                    markerOptions1.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_v));
                                    markerOptions1.draggable(true);
                                    map.addMarker(markerOptions1);
                                    marcar = true;
                                }

                                // With one marker the camera centres on the place at zoom 18. With
                                // two, the bounds built from both points are fitted with 360
                                // pixels of padding.
                                if (!marcar) {
                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(latLng)
                                            .zoom(18)
                                            .build();
                                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                } else {
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 360);
                                    map.animateCamera(cameraUpdate);
                                }

                                if (estatusUbicacion.trim().equals("R")) {
                                    // The address is joined with "" to make a string, so a null
                                    // address would show as the text "null".
                                    lblAddress.setText(place.getAddress() + "");
                                } else if (estatusUbicacion.trim().equals("E")) {
                                    lblAddressEntrega.setText(place.getAddress() + "");
                                }
                            } else if (result.getResultCode() == AutocompleteActivity.RESULT_ERROR) {
                                // The autocomplete error status message is shown as a long toast.
                                Status status = Autocomplete.getStatusFromIntent(result.getData());
                                Toast.makeText(getApplicationContext(), status.getStatusMessage(), Toast.LENGTH_LONG).show();
                            } else if (result.getResultCode() == RESULT_CANCELED) {
                                Toast.makeText(getApplicationContext(), "Operación cancelada", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Drag progress is ignored, and only onMarkerDragEnd stores the new position.
     */
    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The stored point to update is picked from the marker title. These strings must match the
        // titles set in initializeOnResult. A marker with any other title leaves estatusUbicacion as
        // it was.
        if (marker.getTitle() != null && marker.getTitle().trim().equalsIgnoreCase("Recolección")) {
            estatusUbicacion = "R";
        } else if (marker.getTitle() != null && marker.getTitle().trim().equalsIgnoreCase("Entrega")) {
            estatusUbicacion = "E";
        }

        // From API 33 the asynchronous geocoder overload is used. Below that,
        // executeGetAddressforUsser runs the blocking lookup on a worker thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getAddressforUsser(marker.getPosition().latitude, marker.getPosition().longitude);
        } else {
            executeGetAddressforUsser get = new executeGetAddressforUsser();
            get.getInformation(marker.getPosition().latitude, marker.getPosition().longitude);
        }
    }

    /**
     * The lookup runs only on API 33 and above, which matches the only call site in
     * onMarkerDragEnd, and the result is handed to showAddressforUsser on the UI thread.
     */
    private void getAddressforUsser(double latitud, double longitud) {
        try {
            Geocoder geocoder;
            geocoder = new Geocoder(this, Locale.getDefault());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // latitud and longitud are captured here so that the dropped position is stored
                // even if the list comes back empty.
                geocoder.getFromLocation(latitud, longitud, 1, list -> runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAddressforUsser(latitud, longitud, list);
                    }
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Coordinates are stored even when geocoding finds nothing (an empty or null list). In that
     * case only the address label keeps its previous text.
     */
    private void showAddressforUsser(double latitud, double longitud, List<Address> addresses) {
        if (estatusUbicacion.trim().equals("R")) {
            mLatitudActual = latitud;
            mLongitudActual = longitud;
        } else if (estatusUbicacion.trim().equals("E")) {
            mLatitudEntrega = latitud;
            mLongitudEntrega = longitud;
        }

        // The camera recentres on the dropped marker at zoom 18, replacing any bounds-fitted view.
        LatLng latLng = new LatLng(latitud, longitud);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(18)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        if (addresses != null && !addresses.isEmpty()) {
            String address = addresses.get(0).getAddressLine(0);

            if (estatusUbicacion.trim().equals("R")) {
                lblAddress.setText(address);
            } else if (estatusUbicacion.trim().equals("E")) {
                lblAddressEntrega.setText(address);
            }
        }
    }

    /**
     * Runs a two-step task: getInformation starts doInBackgroundWork on a worker thread, and its
     * result is posted back through a main-looper Handler to onPostExecuteWork. A new instance is
     * created for each marker drag.
     */
    private class executeGetAddressforUsser {
        Handler handler;
        private double latUsser, lngUsser;

        /**
         * params must hold at least two values, latitude first and longitude second, which are
         * read as params[0] and params[1].
         */
        public void getInformation(double... params) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // The main looper makes the posted Runnable run on the UI thread, where the map and
            // labels are changed.
            handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<Address> data = doInBackgroundWork(params[0], params[1]);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(data);
                        }
                    });
                }
            });
            executor.shutdown();
        }

        //DO IN BACKGROUND
        public List<Address> doInBackgroundWork(double latitud, double longitud) {
            // Starts as an empty list so that a lookup that throws still passes an empty list on.
            // showAddressforUsser then stores the coordinates but leaves the label unchanged.
            List<Address> addresses = new ArrayList<>();

            try {
                Geocoder geocoder;
                // These values are stored before the lookup, so onPostExecuteWork still has the
                // dropped position when geocoding fails.
                latUsser = latitud;
                lngUsser = longitud;
                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                addresses = geocoder.getFromLocation(latitud, longitud, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return addresses;
        }

        //ON POST EXECUTE
        public void onPostExecuteWork(List<Address> addresses) {
            // Sends the position stored by doInBackgroundWork together with the lookup result to
            // the same handler the API 33 path uses.
            showAddressforUsser(latUsser, lngUsser, addresses);
        }
    }
}
