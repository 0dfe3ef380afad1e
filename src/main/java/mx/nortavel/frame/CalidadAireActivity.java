package mx.nortavel.frame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.nortavel.utilerias.JSONParser;
import mx.nortavel.utilerias.nortaVelVariables;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalidadAireActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgEstatus, imgGeneral, imgAsma, imgNinos, imgAdultosM, imgEmbarazadas, imgActivos, imgCorazon;
    private LinearLayout olayoutEstatus, olayoutBgGeneral, olayoutBgAsma, olayoutBgNinos, olayoutBgAdultosM,
            olayoutBgEmbarazadas, olayoutBgActivos, olayoutBgCorazon;
    private View viewGeneral, viewAsma, viewNinos, viewAdultosM, viewEmbarazadas, viewActivos, viewCorazon;
    private TextView lblUbicacion, lblCalidadAire, lblIndiceCalidadAire, lblContaminante,
            lblRecomendaciones, lblGeneral, lblAsma, lblNinos, lblAdultosM, lblEmbarazadas, lblActivos, lblCorazon;
    private BottomSheetBehavior olayoutCalidadAire;
    private CardView cardCalidad;
    private JSONObject healthRecommendations;
    private TextView lblDescRiesgos, lblDescRecomendaciones;

    ActivityResultLauncher<String[]> activityResultLauncher;
    /**
     * A one-element array so the anonymous result callback can write the flag.
     */
    final boolean[] isPermission = {false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_calidadaire);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);

            getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_regresar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView lblBarTitle = getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
        lblBarTitle.setText(getString(R.string.titleCalidadAire));

        imgEstatus = findViewById(R.id.imgEstatus);
        lblUbicacion = findViewById(R.id.lblUbicacion);
        lblCalidadAire = findViewById(R.id.lblCalidadAire);
        lblIndiceCalidadAire = findViewById(R.id.lblIndiceCalidadAire);
        lblContaminante = findViewById(R.id.lblContaminante);
        lblRecomendaciones = findViewById(R.id.lblRecomendaciones);

        lblGeneral = findViewById(R.id.lblGeneral);
        lblAsma = findViewById(R.id.lblAsma);
        lblNinos = findViewById(R.id.lblNinos);
        lblAdultosM = findViewById(R.id.lblAdultosM);
        lblEmbarazadas = findViewById(R.id.lblEmbarazadas);
        lblActivos = findViewById(R.id.lblActivos);
        lblCorazon = findViewById(R.id.lblCorazon);

        olayoutEstatus = findViewById(R.id.olayoutEstatus);
        olayoutBgGeneral = findViewById(R.id.olayoutBgGeneral);
        olayoutBgAsma = findViewById(R.id.olayoutBgAsma);
        olayoutBgNinos = findViewById(R.id.olayoutBgNinos);
        olayoutBgAdultosM = findViewById(R.id.olayoutBgAdultosM);
        olayoutBgEmbarazadas = findViewById(R.id.olayoutBgEmbarazadas);
        olayoutBgActivos = findViewById(R.id.olayoutBgActivos);
        olayoutBgCorazon = findViewById(R.id.olayoutBgCorazon);

        LinearLayout olayoutGeneral = findViewById(R.id.olayoutGeneral);
        LinearLayout olayoutAsma = findViewById(R.id.olayoutAsma);
        LinearLayout olayoutNinos = findViewById(R.id.olayoutNinos);
        LinearLayout olayoutAdultosM = findViewById(R.id.olayoutAdultosM);
        LinearLayout olayoutEmbarazadas = findViewById(R.id.olayoutEmbarazadas);
        LinearLayout olayoutActivos = findViewById(R.id.olayoutActivos);
        LinearLayout olayoutCorazon = findViewById(R.id.olayoutCorazon);

        imgGeneral = findViewById(R.id.imgGeneral);
        imgAsma = findViewById(R.id.imgAsma);
        imgNinos = findViewById(R.id.imgNinos);
        imgAdultosM = findViewById(R.id.imgAdultosM);
        imgEmbarazadas = findViewById(R.id.imgEmbarazadas);
        imgActivos = findViewById(R.id.imgActivos);
        imgCorazon = findViewById(R.id.imgCorazon);

        viewGeneral = findViewById(R.id.viewGeneral);
        viewAsma = findViewById(R.id.viewAsma);
        viewNinos = findViewById(R.id.viewNinos);
        viewAdultosM = findViewById(R.id.viewAdultosM);
        viewEmbarazadas = findViewById(R.id.viewEmbarazadas);
        viewActivos = findViewById(R.id.viewActivos);
        viewCorazon = findViewById(R.id.viewCorazon);

        olayoutCalidadAire = BottomSheetBehavior.from(findViewById(R.id.olayoutCalidadAire));

        LinearLayout olayoutCBuena = findViewById(R.id.olayoutCBuena);
        LinearLayout olayoutCAceptable = findViewById(R.id.olayoutCAceptable);
        LinearLayout olayoutCMala = findViewById(R.id.olayoutCMala);
        LinearLayout olayoutCMuyMala = findViewById(R.id.olayoutCMuyMala);
        LinearLayout olayoutCExtMala = findViewById(R.id.olayoutCExtMala);
        cardCalidad = findViewById(R.id.cardCalidad);

        lblDescRiesgos = findViewById(R.id.lblDescRiesgos);
        lblDescRecomendaciones = findViewById(R.id.lblDescRecomendaciones);

        olayoutGeneral.setOnClickListener(this);
        olayoutAsma.setOnClickListener(this);
        olayoutNinos.setOnClickListener(this);
        olayoutAdultosM.setOnClickListener(this);
        olayoutEmbarazadas.setOnClickListener(this);
        olayoutActivos.setOnClickListener(this);
        olayoutCorazon.setOnClickListener(this);

        olayoutCBuena.setOnClickListener(this);
        olayoutCAceptable.setOnClickListener(this);
        olayoutCMala.setOnClickListener(this);
        olayoutCMuyMala.setOnClickListener(this);
        olayoutCExtMala.setOnClickListener(this);

        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> o) {
                // Only fine location is requested, so the map holds one entry and its value alone
                // decides. With several permissions, the value of the last entry iterated would
                // decide.
                for (Boolean result : o.values()) {
                    isPermission[0] = result;
                }
                if (isPermission[0]) {
                    // After a grant this reruns the whole load, which now passes the permission
                    // check and reads the location.
                    cargarPosition();
                } else {
                    Toast.makeText(getApplicationContext(), "Favor de modificar el permiso de ubicación en la configuración de la aplicación.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The sheet starts hidden and is shown only from the menu item.
        olayoutCalidadAire.setState(BottomSheetBehavior.STATE_HIDDEN);
        //Se cargan los datos de la aplicación
        cargarPosition();
    }

    @Override
    public void onBackPressed() {
        // Only a fully expanded sheet is hidden; any other state lets back leave the activity.
        if (olayoutCalidadAire.getState() == BottomSheetBehavior.STATE_EXPANDED) {    //Si el panel de calidad de aire esta expandido se ocultará
            olayoutCalidadAire.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {    //De lo contrario se retornará a la actividad anterior.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_autos, menu);
        // The reused add item shows a detail icon; its id is what toggles the air quality sheet.
        menu.findItem(R.id.btnAutoAgregar).setIcon(R.drawable.ic_irdetalle);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no return here, so the method goes on to the next check and returns true for
        // every item.
        if (item.getItemId() == android.R.id.home) {    //Botón para regresar a la actividad anterior.
            finish();
        }

        if(item.getItemId() == R.id.btnAutoAgregar){    //Botón para mostrar u ocultar el panel de calidad del aire
            if (olayoutCalidadAire.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                olayoutCalidadAire.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                olayoutCalidadAire.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.olayoutGeneral:
                // The recommendation text changes only once a response has been loaded; the tab
                // highlight changes either way.
                if(healthRecommendations != null){
                    lblRecomendaciones.setText(getValuesObject(healthRecommendations, "generalPopulation"));
                }
                // The numbers 1-7 must match the cases in selectedView.
                selectedView(1);
                break;
            case R.id.olayoutAsma:
                if(healthRecommendations != null){
                    lblRecomendaciones.setText(getValuesObject(healthRecommendations, "lungDiseasePopulation"));
                }
                selectedView(2);
                break;
            case R.id.olayoutNinos:
                if(healthRecommendations != null){
                    lblRecomendaciones.setText(getValuesObject(healthRecommendations, "children"));
                }
                selectedView(3);
                break;
            case R.id.olayoutAdultosM:
                if(healthRecommendations != null){
                    lblRecomendaciones.setText(getValuesObject(healthRecommendations, "elderly"));
                }
                selectedView(4);
                break;
            case R.id.olayoutEmbarazadas:
                if(healthRecommendations != null){
                    lblRecomendaciones.setText(getValuesObject(healthRecommendations, "pregnantWomen"));
                }
                selectedView(5);
                break;
            case R.id.olayoutActivos:
                if(healthRecommendations != null){
                    lblRecomendaciones.setText(getValuesObject(healthRecommendations, "athletes"));
                }
                selectedView(6);
                break;
            case R.id.olayoutCorazon:
                if(healthRecommendations != null){
                    lblRecomendaciones.setText(getValuesObject(healthRecommendations, "heartDiseasePopulation"));
                }
                selectedView(7);
                break;
            // The numbers 1-5 map to the bands from good to extremely bad in selectedViewCalidad.
            case R.id.olayoutCBuena:
                selectedViewCalidad(1);
                break;
            case R.id.olayoutCAceptable:
                selectedViewCalidad(2);
                break;
            case R.id.olayoutCMala:
                selectedViewCalidad(3);
                break;
            case R.id.olayoutCMuyMala:
                selectedViewCalidad(4);
                break;
            case R.id.olayoutCExtMala:
                selectedViewCalidad(5);
                break;
            default:
                break;
        }
    }

    /**
     * Método encargado de cargar la ubicación de la aplicación
     */
    public void cargarPosition() {
        int googleService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        //Se verifica si los servicios de google play se encuentran activos
        if (googleService != ConnectionResult.SUCCESS) {
            // The Play services error dialog may be null, in which case nothing is shown and no
            // location is loaded.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, googleService, 10);
            if (dialog != null) {
                dialog.show();
            }
        } else {
            //Iniciar ubicación
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // When denied, the load stops here and resumes from the launcher callback.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                activityResultLauncher.launch(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                });
            } else {
                // The GPS fix is tried first, then the network one. If neither provider has a
                // cached location, nothing is requested and the screen keeps its layout text.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null)
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {
                    //Se obtiene la dirección del usuario.
                    getAdressUsser(location.getLatitude(), location.getLongitude());
                    //Se envía a obtener la información de la calidad del aire
                    new executeGetApiAirQuality().getInformation(location.getLatitude(), location.getLongitude());
                }
            }
        }
    }

    /**
     * Método encargado de obtener la dirección del usuario.
     * @param latitude, Variable de tipo double que contiene la latitud.
     * @param longitude, Variable de tipo double que contiene la longitud.
     */
    @SuppressLint("NewApi")
    private void getAdressUsser(double latitude, double longitude) {
        // NewApi is suppressed because the listener overload is only reached behind the version
        // check below. At most one address is requested.
        Geocoder geocoder;

        try {
            geocoder = new Geocoder(this, Locale.getDefault());

            // From API 33 the listener overload delivers the result asynchronously off the main
            // thread, so showAddress is posted back to the UI thread. Older versions block, so the
            // lookup runs on a worker thread and posts back the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                geocoder.getFromLocation(latitude, longitude, 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(@NonNull List<Address> list) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAddress(list);
                            }
                        });
                    }
                });
            } else {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAddress(addressList);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                executor.shutdown();
            }
        } catch (Exception ex) {
            // Geocoder failures are only logged; the location label keeps whatever it showed
            // before.
            ex.printStackTrace();
        }
    }

    /**
     * Método encargado de cargar la dirección del usuario en el apartado de atmósfera del usuario,
     * @param addressList lista que contiene la dirección del usuario.
     * */
    private void showAddress(List<Address> addressList) {
        // Only the first address is used. An empty or null list leaves the label unchanged.
        if (addressList != null && !addressList.isEmpty()) {
            Address address = addressList.get(0);

            //Se setea la ubicación del usuario en el textView correspondiente.
            // A missing locality or admin area is left out rather than shown as "null".
            String direction = address.getLocality() == null ? address.getAdminArea()
                    : address.getAdminArea() == null ? address.getLocality()
                    : address.getLocality() + ", " + address.getAdminArea();
            lblUbicacion.setText(direction);
        }
    }

    /**
     * Método encargado de obtener la información de un objeto JSON.
     * @param object, Objeto de tipo JSONObject que contiene la información consultada.
     * @param returnValue, String que contiene el valor que se desea recuperar del objeto.
     * @return value, Cadena que contiene el dato deseado.
     */
    private String getValuesObject(JSONObject object, String returnValue) {
        // Returns "" when the object is null, the key is absent or reading fails, so callers can
        // pass the result straight to setText.
        String value = "";
        try {
            if(object != null) {
                if (object.has(returnValue)) { value = object.getString(returnValue); }
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
        return value;
    }

    //Clase encargada de consumir el WebService de AirQuality
    private class executeGetApiAirQuality {
        /**
         * A new instance is created for each request, so these start at 0 and null each time and
         * never carry over from an earlier load.
         */
        double red = 0, green = 0, blue = 0;
        String aqiDisplay, category, dominantPollutant;

        public executeGetApiAirQuality() { }

        public void getInformation(double... params){
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            // Network and parsing run on the worker thread. Only the result string crosses to the
            // main thread through the handler, because the views may only be touched there; the
            // parsed values travel in this instance's fields.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    //Se ejecuta el hilo para realizar la conexión
                    JSONObject results = doInBackgroundWork(params);

                    //Resultado traído del servidor
                    String result = doInBackgroundWorkOnPost(results);

                    //Se procede a compartir los datos en el main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            executor.shutdown();
        }

        /**
         * Método encargado de realizar la conexión con el servidor.
         */
        public JSONObject doInBackgroundWork(double... args) {
            JSONObject jsonObjectRegresa = null;
            try {
                JSONParser jsonParser = new JSONParser();

                // Url de la peticion al servicio
                String url = nortaVelVariables.direccionApiAQI + getString(R.string.API_KEY_AQI);

                //Se establece el json que se envía.
                JSONObject jsonObject = new JSONObject();

                JSONObject coords = new JSONObject();
                // Latitude must be args[0] and longitude args[1], matching the order used in
                // cargarPosition.
                coords.put("latitude", args[0]);
                coords.put("longitude", args[1]);

                //Json array de valores requeridos.
                JSONArray jsonArray = new JSONArray();
                // These extra computations produce the healthRecommendations, the pollutants and
                // the second index entry read in doInBackgroundWorkOnPost. Removing one leaves the
                // matching label empty.
                jsonArray.put("HEALTH_RECOMMENDATIONS");
                jsonArray.put("DOMINANT_POLLUTANT_CONCENTRATION");
                jsonArray.put("LOCAL_AQI");

                //Se prepara el json que se enviará y también se agregan los datos enviados(jsonArray, coord y tipo)
                jsonObject.put("universalAqi", true);
                jsonObject.put("location", coords);
                jsonObject.put("extraComputations", jsonArray);
                // Requests Spanish text, so the category, pollutant names and recommendations
                // arrive ready to display.
                jsonObject.put("languageCode", "es");

                //Se envia la informacion al servicio
                jsonObjectRegresa = jsonParser.uploadToServer(url, jsonObject);
            } catch (Exception ex) {
                // Any failure, including the upload, returns null, which doInBackgroundWorkOnPost
                // turns into an error message.
                Log.d("Background Task", ex.toString());
            }
            return jsonObjectRegresa;
        }

        /**
         * Método encargado de cargar la información que llegó del servidor.
         */
        public String doInBackgroundWorkOnPost(JSONObject results) {
            String sequence = "";

            try {
                // If doInBackgroundWork returned null, this call throws and ends in the catch, so
                // the UI gets the error text instead of crashing.
                if (results.has("indexes")) {
                    JSONArray indexesArray = results.getJSONArray("indexes");

                    if (indexesArray.length() > 0) {
                        /* Se obtiene el objeto de aqiDisplay, este valor se traduce al índice de la calidad del aire
                           esto se muestra en la parte principal.*/
                        aqiDisplay = getValuesObject(indexesArray.getJSONObject(0), "aqiDisplay");

                        /* Se obtiene el objeto de category, este valor se traduce al nombre de la calidad del aire
                           esto se muestra en la parte principal.*/
                        if(indexesArray.length() > 1) {
                            category = getValuesObject(indexesArray.getJSONObject(1), "category");

                            /* Se obtiene el objetor de color, este valor contiene los RGB necesarios para realizar
                               el background de la calidad del aire de la parte principal.*/
                            if (indexesArray.getJSONObject(1).has("color")) {
                                if (indexesArray.getJSONObject(1).getJSONObject("color").has("red")) {
                                    red = indexesArray.getJSONObject(1).getJSONObject("color").getDouble("red");
                                }
                                if (indexesArray.getJSONObject(1).getJSONObject("color").has("green")) {
                                    green = indexesArray.getJSONObject(1).getJSONObject("color").getDouble("green");
                                }
                                if (indexesArray.getJSONObject(1).getJSONObject("color").has("blue")) {
                                    blue = indexesArray.getJSONObject(1).getJSONObject("color").getDouble("blue");
                                }
                            }
                        }
                    }
                    /* Se obtiene un array de los pollutants, esto se usá para mostrar en la parte principal.
                       Este valor se obtiene mediante un ciclo y se obtiene un displayName.*/
                    if (results.has("pollutants")) {
                        JSONArray pollutantsArray = results.getJSONArray("pollutants");
                        StringBuilder pollutants = new StringBuilder();

                        // Joins the names with ", " and no trailing separator: names A and B give
                        // "A, B". An empty array gives an empty string, and an entry without
                        // displayName leaves an empty slot between commas.
                        for (int i = 0; i < pollutantsArray.length(); i++) {
                            pollutants.append(getValuesObject(pollutantsArray.getJSONObject(i), "displayName"));
                            if ((i + 1) != pollutantsArray.length()) {
                                pollutants.append(", ");
                            }
                        }
                        dominantPollutant = pollutants.toString();
                    }
                    /* Se obtiene un objeto para las recomendaciones de salud, este objeto contiene un JsonObject
                       el cual se muestra en la parte principal.*/
                    if(results.has("healthRecommendations")){
                        // This writes the activity field from the executor thread, while onClick
                        // and onPostExecuteWork read it on the main thread. When a response lacks
                        // the key, the value from an earlier load is kept.
                        healthRecommendations = results.getJSONObject("healthRecommendations");
                    }
                    // "EX" is the success marker checked in onPostExecuteWork. It is set whenever
                    // "indexes" exists, even if the array is empty, and is overwritten below when
                    // the response also carries "error".
                    sequence = "EX";
                }

                /* Se obtiene un objeto error, este este es el principal error y muestra un mensaje sobre el error.*/
                if (results.has("error")) {
                    // Both "status" and "message" must exist. If either is missing, the exception
                    // lands in the catch and that text replaces this one.
                    sequence = results.getJSONObject("error").getString("status") + ": " + results.getJSONObject("error").getString("message");
                }
            } catch (Exception e) {
                sequence = "Ocurrió un error al procesar la acción: " + e.getCause();
                e.printStackTrace();
            }
            return sequence;
        }

        /**
         * Método donde se carga la información a UI y se agrega la información obtenida del servicio web.
         */
        public void onPostExecuteWork(String result){
            // Only the exact marker "EX" counts as success. An empty result (neither "indexes" nor
            // "error" present) or any error text falls to the generic toast, and the server's own
            // message is not shown.
            if(result.equals("EX")){
                lblCalidadAire.setText(category);
                lblIndiceCalidadAire.setText(aqiDisplay);
                lblContaminante.setText(dominantPollutant);
                // Resets the recommendation text to the general population without changing the
                // tab highlight.
                lblRecomendaciones.setText(getValuesObject(healthRecommendations, "generalPopulation"));

                //Se renderea el layout para dar la forma de color de la calidad del aire.
                olayoutEstatus.setBackgroundTintList(ColorStateList.valueOf(Color.argb(255, (int) (red * 255), (int) (green * 255), (int) (blue * 255))));
            }else{
                showMessage(getApplicationContext(), "Ocurrió un error al procesar la acción.");
            }
        }
    }

    /**
     * Método creado para seleccionar la vista a generar.
     * @param opcion número del grupo de población seleccionado.
     */
    private void selectedView(int opcion){
        // Resets all seven groups first so only the selected one stays highlighted. A number
        // outside 1-7 leaves all of them neutral.
        goneView();
        switch (opcion){
            case 1:
                viewGeneral.setVisibility(View.VISIBLE);
                lblGeneral.setTypeface(Typeface.DEFAULT_BOLD);
                imgGeneral.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                olayoutBgGeneral.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2563EB")));
                break;
            case 2:
                viewAsma.setVisibility(View.VISIBLE);
                lblAsma.setTypeface(Typeface.DEFAULT_BOLD);
                imgAsma.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                olayoutBgAsma.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2563EB")));
                break;
            case 3:
                viewNinos.setVisibility(View.VISIBLE);
                lblNinos.setTypeface(Typeface.DEFAULT_BOLD);
                imgNinos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                olayoutBgNinos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2563EB")));
                break;
            case 4:
                viewAdultosM.setVisibility(View.VISIBLE);
                lblAdultosM.setTypeface(Typeface.DEFAULT_BOLD);
                imgAdultosM.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                olayoutBgAdultosM.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2563EB")));
                break;
            case 5:
                viewEmbarazadas.setVisibility(View.VISIBLE);
                lblEmbarazadas.setTypeface(Typeface.DEFAULT_BOLD);
                imgEmbarazadas.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                olayoutBgEmbarazadas.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2563EB")));
                break;
            case 6:
                viewActivos.setVisibility(View.VISIBLE);
                lblActivos.setTypeface(Typeface.DEFAULT_BOLD);
                imgActivos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                olayoutBgActivos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2563EB")));
                break;
            case 7:
                viewCorazon.setVisibility(View.VISIBLE);
                lblCorazon.setTypeface(Typeface.DEFAULT_BOLD);
                imgCorazon.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                olayoutBgCorazon.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2563EB")));
                break;
            default:
                break;
        }
    }

    /**
     * Método creado para dejar en estado neutral todas la vistas.
     */
    private void goneView(){
        // Neutral state for every group: grey icons, transparent backgrounds, hidden indicators
        // and normal text.
        imgGeneral.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#7F8287")));
        imgAsma.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#7F8287")));
        imgNinos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#7F8287")));
        imgAdultosM.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#7F8287")));
        imgEmbarazadas.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#7F8287")));
        imgActivos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#7F8287")));
        imgCorazon.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#7F8287")));

        olayoutBgGeneral.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        olayoutBgAsma.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        olayoutBgNinos.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        olayoutBgAdultosM.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        olayoutBgEmbarazadas.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        olayoutBgActivos.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        olayoutBgCorazon.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));

        viewGeneral.setVisibility(View.GONE);
        viewAsma.setVisibility(View.GONE);
        viewNinos.setVisibility(View.GONE);
        viewAdultosM.setVisibility(View.GONE);
        viewEmbarazadas.setVisibility(View.GONE);
        viewActivos.setVisibility(View.GONE);
        viewCorazon.setVisibility(View.GONE);

        lblGeneral.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        lblAsma.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        lblNinos.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        lblAdultosM.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        lblEmbarazadas.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        lblActivos.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        lblCorazon.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Fills the description card for the chosen quality band. Values outside 1-5 leave the card
     * unchanged.
     */
    private void selectedViewCalidad(int opcion){
        switch (opcion){
            case 1:
                lblDescRiesgos.setText(getString(R.string.descRCalidadBuena));
                lblDescRecomendaciones.setText(getString(R.string.descReCalidadBuena));
                cardCalidad.setCardBackgroundColor(Color.parseColor("#4CAF50"));
                break;
            case 2:
                lblDescRiesgos.setText(getString(R.string.descRCalidadAceptable));
                lblDescRecomendaciones.setText(getString(R.string.descReCalidadAceptable));
                cardCalidad.setCardBackgroundColor(Color.parseColor("#FFEB3B"));
                break;
            case 3:
                lblDescRiesgos.setText(getString(R.string.descRCalidadMala));
                lblDescRecomendaciones.setText(getString(R.string.descReCalidadMala));
                cardCalidad.setCardBackgroundColor(Color.parseColor("#FF9800"));
                break;
            case 4:
                lblDescRiesgos.setText(getString(R.string.descRCalidadMMala));
                lblDescRecomendaciones.setText(getString(R.string.descReCalidadMMala));
                cardCalidad.setCardBackgroundColor(Color.parseColor("#F44336"));
                break;
            case 5:
                lblDescRiesgos.setText(getString(R.string.descRCalidadEMala));
                lblDescRecomendaciones.setText(getString(R.string.descReCalidadEMala));
                cardCalidad.setCardBackgroundColor(Color.parseColor("#8F3F97"));
                break;
            default:
                break;
        }
    }

    /**
     * Método para mostrar un mensaje de manera más sencilla y rápida
     * @param context contexto donde se muestra el mensaje.
     * @param message texto del mensaje.
     */
    private void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
