/*
 * Shows a Google map that centres on the device's last known location and, whenever the camera
 * moves, asks a web service for the sites in the visible area and pins them as markers.
 * onCreateView inflates the layout and requests the map asynchronously; onMapReady keeps the map,
 * centres it through CargarVereficentros and registers the camera listener. Each camera move
 * builds an executeThreadcargaChinches, which reads the visible region on the main thread, runs
 * CargaChinches on a worker thread and adds markers back on the main thread. The shared markers
 * table stops repeats, and the info-window adapter splits each marker title back into its parts,
 * copying them into nortaVelVariables.
 */
package mx.nortavel.frame;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XMLParserMarkertCorralones;
import mx.nortavel.utilerias.XMLValuesMarkertCorralones;
import mx.nortavel.utilerias.nortaVelVariables;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The fragment is its own map-ready callback, info-window click listener and location listener;
 * here onLocationChanged is called directly from CargarVereficentros.
 */
public class MapaCorralonesFragment extends Fragment implements LocationListener, GoogleMap.OnInfoWindowClickListener,
        OnMapReadyCallback {


    /**
     * Hold the last position used to centre the map, and stay 0 until a location is known.
     */
    double mLatitude = 0;
    double mLongitude = 0;
    public static List<XMLValuesMarkertCorralones> sitesListMarkertC;
    public static String URL = "";
    private GoogleMap map;



    private SupportMapFragment mapView;
    /**
     * This fragment's view. Before it is inflated again, the previous one is detached by clearing
     * its old parent.
     */
    private View rootView;

    /**
     * Maps a site id, which is also the marker snippet, to the title last added for it.
     */
    public Hashtable<String, String> markers;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 333;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {





        // Replaced on every view creation, so ids added under an earlier view are forgotten and
        // their sites are added again on the next load.
        markers = new Hashtable<String, String>();

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeAllViews();
        }

        try {
            rootView = inflater.inflate(
                    R.layout.nortavel_fragment_mapacorralones, container, false);



                // getMapAsync calls onMapReady on the main thread once the map is available, so
                // all map work starts there rather than here.
                mapView = (SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map);
                mapView.onCreate(savedInstanceState);
                  mapView.onResume();

                mapView.getMapAsync(this);

        } catch (InflateException e) {
            // On an InflateException only a toast is shown, and the method returns whatever
            // rootView held before, which is null on the first call.
            Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }



        return rootView;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Turning off the map toolbar hides the buttons that appear beside a selected marker for
        // opening the external maps app.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        map = googleMap;


        // Centres the map once, before the camera listener exists; sites are loaded only from
        // camera moves, never here.
        CargarVereficentros();




        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener(){

            @Override
            public void onCameraMove() {
           // onCameraMove fires repeatedly while the camera moves, and each call builds a new
           // loader whose constructor reads the visible region here on the main thread, then
           // starts a request of its own.
           new executeThreadcargaChinches().getinformation();
            }});
    }

    private void CargarVereficentros()
    {
        // When Play Services is missing or out of date, the library's error dialog is shown (if it
        // offers one) and nothing else happens, so the map is not centred.
        final int verificarPlayService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        if (verificarPlayService != ConnectionResult.SUCCESS) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), verificarPlayService, 10);
            if (dialog != null) {
                dialog.show();
            }
        } else if (map != null) {
            // Cargar ubicación

            //Check permission
            LocationManager locationManager = (LocationManager) getActivity()
                    .getSystemService(Context.LOCATION_SERVICE);

            // When permission is denied and no rationale is due, it is requested directly. Either
            // way the map stays uncentred here.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_DENIED) {

                // shouldShowRequestPermissionRationale is true after an earlier refusal, so a
                // bottom sheet first explains the need, and only its Si button asks again; No just
                // closes it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.nortavel_actionsheet_confirma);

                    TextView txttitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                    TextView txtpregunta = (TextView) dialog.findViewById(R.id.txtPregunta);
                    Button btn_no = (Button) dialog.findViewById(R.id.btnNo);
                    Button btn_si = (Button) dialog.findViewById(R.id.btnSi);

                    txttitulo.setText("nortaVel Verificentros / Corralones");
                    txtpregunta.setText("Para visualizar los verificentros, requerimos que otorgues los permisos necesarios en tu dispositivo.");
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    btn_si.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                dialog.dismiss();
                                // Requested through the activity, so the result goes to the
                                // activity's callback.
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                                Toast.makeText(view.getContext(), "Procesando", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                Toast.makeText(view.getContext(), ex.toString(), Toast.LENGTH_LONG).show();


                            }
                        }
                    });

                    // Makes the dialog a full-width sheet pinned to the bottom of the screen, with
                    // its own enter and exit animation.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    dialog.show();

                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                }
            }

            else {




                // The my-location layer requires the fine-location permission, which has just been
                // found granted; a GPS fix is preferred, the network fix is the fallback, and if
                // both are null the map stays where it is.
                map.setMyLocationEnabled(true);
                Location currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (currentLocation == null) {
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (currentLocation != null) {
                    // onLocationChanged is reused here only as the way to centre the map.
                    onLocationChanged(currentLocation);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        LatLng latLng = new LatLng(mLatitude, mLongitude);
        // moveCamera jumps to the point at once, then the zoom animates to level 15 around that
        // new centre.
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng)); // mueve la camara según el latLng

        map.animateCamera(CameraUpdateFactory.zoomTo(15)); // zoom

    }

    // Great-circle distance between two points, truncated to whole kilometres
    public static double kilometers(double lat1, double lng1, double lat2, double lng2) {

        // 0.017453292519943295 is π/180, turning degrees into radians; the spherical law of
        // cosines gives the central angle tt, and multiplying by 6371.01 km gives the distance.
        // For (0,0) to (0,1), tt = acos(cos 0.0174533) = 0.0174533 and 0.0174533 × 6371.01 =
        // 111.19, returned as 111.0.
        double a1 = lat1 * 0.017453292519943295;
        double b1 = lat2 * 0.017453292519943295;

        double tt = Math.acos(Math.sin(a1) * Math.sin(b1)
                + Math.cos(a1) * Math.cos(b1) * Math.cos(lng2 * 0.017453292519943295 - lng1 * 0.017453292519943295));

        // The int cast drops the fraction, so anything under 1 km becomes 0; a NaN from acos,
        // which rounding can produce for coinciding points, also casts to 0.
        return (int) (tt * 6371.01);
    }


    public List CargaChinches(String Radio, Location center) {

        // URL and sitesListMarkertC are static. Every request overwrites them, so the list returned
        // is this request's own and not the static one.
        URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/CorralonesConsulta?xmlparam=<root><accion>C</accion>" +
                "<latitud>" + center.getLatitude() + "</latitud>" +
                "<longitud>" + center.getLongitude() + "</longitud>" +
                "<radius>" + Radio + "</radius></root>";


        XMLParser parser = new XMLParser();
        // getXmlFromUrl performs network I/O, which is why CargaChinches runs on the loader's
        // worker thread; a null reply is handled the same way as a failed parse.
        String xml = parser.getXmlFromUrl(URL); // getting XML

        if (xml != null) {

            try {
                SAXParserFactory saxPF = SAXParserFactory.newInstance();
                SAXParser saxP;
                saxP = saxPF.newSAXParser();

                XMLReader xmlR;
                xmlR = saxP.getXMLReader();
                // Turning off external general and parameter entities stops the SAX parser from
                // loading outside entities that the reply refers to.
                xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                StringReader sr = new StringReader(xml);
                BufferedReader br = new BufferedReader(sr);
                InputSource is = new InputSource(br);

                // The content handler builds one record per site in listmarkertcorralones as the
                // SAX events arrive, and that list is what this method returns.
                XMLParserMarkertCorralones markerparser = new XMLParserMarkertCorralones();
                xmlR.setContentHandler(markerparser);
                xmlR.parse(is);
                sitesListMarkertC = markerparser.listmarkertcorralones;
                return markerparser.listmarkertcorralones;

            } catch (Exception e) {
                // Any parser or reader error is printed and turned into a null return, the same as
                // an empty reply, and the caller then shows the connection toast.
                System.out.println("XML Pasing Excpetion = " + e);
                sitesListMarkertC = null;
            }
        } else {
            sitesListMarkertC = null;
        }
        return null;
    }


    private class executeThreadcargaChinches {
        String Radio;
        Location center;

        public void getinformation(String... params) {

            // A Handler on the main looper lets the result be applied to the map on the UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());

            // Each call creates its own single-thread executor; shutdown right after execute still
            // lets the queued task run, and then the thread ends. Loads started by successive
            // camera moves therefore run side by side and can finish in any order.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final List result = doInBackgroundWorkOnPost();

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
             * Runs on the main thread, where the map projection can be read. Radio is the diagonal
             * distance from the north-west corner (top, left) to the south-east corner (bottom,
             * right), not half of it; a view spanning one degree each way around the equator gives
             * "157.0".
             */
            private executeThreadcargaChinches() {
                VisibleRegion vr = map.getProjection().getVisibleRegion();
                double left = vr.latLngBounds.southwest.longitude;
                double top = vr.latLngBounds.northeast.latitude;
                double right = vr.latLngBounds.northeast.longitude;
                double bottom = vr.latLngBounds.southwest.latitude;
                center = new Location("center");
                center.setLatitude(vr.latLngBounds.getCenter().latitude);
                center.setLongitude(vr.latLngBounds.getCenter().longitude);
                Radio = Double.toString(kilometers(top, left, bottom, right));
            }

            /**
             * Any exception from the fetch is printed and turned into null, which
             * onPostExecuteWork reports as a connection error.
             */
            public List doInBackgroundWorkOnPost() {
                List result = null;

                try {
                    result = CargaChinches(Radio, center);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }


            public void onPostExecuteWork(List result) {
                // The user may have left the screen while the request ran.
                if (!isAdded()) return;
                if (result != null) {

                    // Reads result, not the static list, which another request may have replaced or
                    // set to null in between.
                    List<XMLValuesMarkertCorralones> sitesListMarkertC = result;
                    XMLValuesMarkertCorralones corralon = null;
                    for (int i = 0; i < sitesListMarkertC.size(); i++) {
                        corralon = sitesListMarkertC.get(i);

                        if (corralon != null) {
                            MarkerOptions options = new MarkerOptions();
                            // The title packs three fields as calif/nombre!dir, for example
                            // "9.5/Centro!Av 1"; getInfoContents splits it at "/" and "!" and
                            // takes its first three characters as the rating, so this format and
                            // that method must change together.
                            String markername = corralon.getCalif().concat("/")
                                    .concat(corralon.getnombre().concat("!").concat(corralon.getdir()));
                            String markerid = corralon.getid();
                            options.title(markername);
                            // The snippet carries the record id, which is copied into
                            // nortaVelVariables.id when the marker's window is shown or clicked.
                            options.snippet(markerid);
                            options.position(
                                    new LatLng(Double.parseDouble(corralon.getlatitud()),
                                            Double.parseDouble(corralon.getlongitud())));



                            // markers.put returns the title stored earlier for the id, or null the
                            // first time, so a site is added when it is new or its title changed;
                            // in the second case the earlier marker stays on the map beside the
                            // new one.
                            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_c));
                            // markers keeps each site's id with its marker's title, so a site
                            // already on the map as it is now is not added again by a later load.
                            if (!markername.equals(markers.put(markerid, markername)))
                                map.addMarker(options);
                            // The adapter and the click listener are set again for every record;
                            // the map keeps only the latest of each.
                            map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                            map.setOnInfoWindowClickListener(MapaCorralonesFragment.this);

                        }
                    }
                } else {

                    // A null result, whether from no reply, a parse error or an exception, shows
                    // this toast; an empty list adds no markers and shows nothing.
                    Toast Conexion = Toast.makeText(getActivity(), "Error de Conexiòn al Servidor.", Toast.LENGTH_LONG);
                    Conexion.show();
                }
            }
        }





    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map keep its default window frame and ask getInfoContents
            // for the inside.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            LayoutInflater inflater = LayoutInflater
                    .from(MapaCorralonesFragment.this.getActivity());

            View v = inflater.inflate(R.layout.nortavel_detalle_market, null);

            // Drawing a window copies the marker's id and full title into static fields, so
            // nortaVelVariables describes whichever marker's window was drawn last.
            nortaVelVariables.id = marker.getSnippet();
            nortaVelVariables.infoverificentros = marker.getTitle();

            // For "9.5/Centro!Av 1" the rating is the first three characters, "9.5", the name is
            // the text between the first "/" and the first "!", "Centro", and the address is the
            // text after the last "!", "Av 1".
            String calif = marker.getTitle().substring(0, 3);
            nortaVelVariables.NombreV = nortaVelVariables.infoverificentros.substring(nortaVelVariables.infoverificentros.indexOf("/") + 1, nortaVelVariables.infoverificentros.indexOf("!"));
            nortaVelVariables.DireccionV = nortaVelVariables.infoverificentros.substring(nortaVelVariables.infoverificentros.lastIndexOf("!") + 1);



            TextView tvTitle = (TextView) v.findViewById(R.id.market_nombre);
            TextView tvDir= (TextView) v.findViewById(R.id.market_direccion);
            TextView tvcal= (TextView) v.findViewById(R.id.market_califi);
            tvTitle.setText(nortaVelVariables.NombreV);
            tvDir.setText(nortaVelVariables.DireccionV);
            tvcal.setText(calif);

            return v;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Clicking the window sets the shared id from the snippet again, the same value
        // getInfoContents stored when the window was drawn.
        nortaVelVariables.id = marker.getSnippet();

    }


}
