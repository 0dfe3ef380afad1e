/*
 * Shows a Google map of verification sites around the area the user is looking at. The view
 * inflates a layout with a nested SupportMapFragment and asks it for the map asynchronously. Once
 * the map is ready, it checks Play services and the fine-location permission, then centres on the
 * last known position. Each camera move measures the visible region and queries a web service on a
 * background thread for sites within that distance, adding markers on the main thread. Marker
 * titles carry rating, name and address, which the info window splits apart. A click on the info
 * window stores the site id in nortaVelVariables and starts VerificentrosFragment with an Intent.
 */
package mx.nortavel.frame;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.LinearLayout;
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
import mx.nortavel.utilerias.XMLParserMarkert;
import mx.nortavel.utilerias.XmlValuesMarkert;
import mx.nortavel.utilerias.nortaVelVariables;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MapaFragment extends Fragment implements LocationListener,GoogleMap.OnInfoWindowClickListener,OnMapReadyCallback{
    private GoogleMap map;
    /**
     * Maps each site id to the title of the marker last added for it; it is recreated in every
     * onCreateView.
     */
    public Hashtable<String, String> markers;
    /**
     * Stay zero until onLocationChanged first runs; here they are only written.
     */
    double mLatitude = 0;
    double mLongitude = 0;
    /**
     * Static and overwritten by every request, from background threads, so it holds only the most
     * recent query URL.
     */
    public static String URL = "";
    /**
     * Static copy of the last parsed site list, or null after a failed request; shared by all
     * instances and requests.
     */
    public static List<XmlValuesMarkert> sitesListMarkert;
    private View rootView;
    /**
     * Identifies this request in the permission-result callback.
     */
    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 333;
    private SupportMapFragment mapView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){

        markers = new Hashtable<String,String>();
        // rootView may still be attached to the container from an earlier view creation of this
        // fragment, so it is detached before a fresh inflate.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeAllViews();
        }

        try {
            rootView = inflater.inflate(R.layout.nortavel_fragment_mapa,container,false);
            // The map fragment sits inside this fragment's layout, so it is looked up in the child
            // fragment manager; getMapAsync later calls onMapReady on the main thread.
            mapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
            mapView.getMapAsync(this);

        } catch (InflateException e) {
            // On failure, rootView keeps whatever value it had before, possibly null, and that
            // value is returned.
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return rootView;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stops the map from showing its toolbar when a marker is tapped.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        map = googleMap;
        // map must be assigned first, because CargarVereficentros returns early while it is null.
        CargarVereficentros();

        // Each callback during a move creates a new loader from the camera at that instant, so
        // several requests can overlap and finish in any order.
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
               new executeThreadcargaChinches().getinformation();
            }
        });

    }

    private void CargarVereficentros(){
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());

        // Google play services no nos da acceso al mapa
        if (status != ConnectionResult.SUCCESS) {
            // Request code 10 is passed to the error dialog; getErrorDialog gives null when the
            // status cannot be resolved by the user, so nothing is shown.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),status,10);
            if (errorDialog != null)
                errorDialog.show();

        }
        else {
            if (map==null)
                return;

            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                // When no rationale should be shown, the permission is asked for directly and the
                // method returns; no location or markers are loaded from here.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                    return;
                }
                // Rationale path: a bottom-anchored confirm sheet. Si asks for the permission and
                // No only dismisses it, and neither loads a location at this point.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.nortavel_actionsheet_confirma);
                final TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                final TextView txtPregunta = (TextView) dialog.findViewById(R.id.txtPregunta);
                final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                final Button btnSi = (Button) dialog.findViewById(R.id.btnSi);

                txtTitulo.setText("nortaVel Verificentros / Corralones");
                txtPregunta.setText("Para visualizar los verificentros, requerimos que otorgues los permisos necesarios en tu dispositivo.");

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();

                    }
                });

                btnSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                            Toast.makeText(v.getContext(), "Procesando", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception ex){
                            Toast.makeText(v.getContext(), ex.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.show();

            }
            else{

                // Only reached with the permission granted, which setMyLocationEnabled needs. The
                // GPS fix is tried first, then the network fix; if both are null the camera is
                // left where it is.
                map.setMyLocationEnabled(true);
                Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(location == null){
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if(location != null){
                    onLocationChanged(location);
                }

            }

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Jumps to the position and then animates to zoom 15; both camera changes fire
        // onCameraMove, which starts site loading.
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        final LatLng coordinate = new LatLng(mLatitude, mLongitude);
        map.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
        map.animateCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * Great-circle distance by the spherical law of cosines on a 6371.01 km sphere. For example,
     * two equator points one degree of longitude apart give acos(cos 1°) = 0.017453 rad, times
     * 6371.01 = 111.19 km.
     */
    public static double kilometers(double lat1,double lng1,double lat2, double lng2) {
        double radioTierra = 6371.01;//en kilómetros
        double sindLat = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2));
        double sindLng = Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2) - Math.toRadians(lng1));
        double kilometros = Math.acos(sindLat + sindLng) * radioTierra;
        // The cast truncates to whole kilometres, so 111.19 comes back as 111.0.
        return (int) (kilometros); //Retorno kilometros
    }

    /**
     * Builds a GET query whose xmlparam holds action C, the centre and the radius, then downloads
     * and parses the reply on the calling thread; it is called only from the background task.
     */
    private List CargaChinches(String Radio,Location CenterLocation){
        URL = nortaVelVariables.direccionIpWS+"/WS_verificacion.asmx/VerificentrosConsulta?xmlparam=<root><accion>C</accion>"
                +"<latitud>"+CenterLocation.getLatitude()+"</latitud><longitud>"+CenterLocation.getLongitude()+"</longitud>"
                +"<radius>"+Radio+"</radius>"
                +"</root>";
        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(URL);
        // sitesListMarkert is set to null when the download returns null or parsing throws. A null
        // result makes onPostExecuteWork show the connection error toast. The list returned is this
        // request's own, not the static one, which another request may overwrite at any time.
        if(xml != null) {
            try {
                // A SAX pass with XMLParserMarkert as the handler fills its listmarkert with one
                // value per site.
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                BufferedReader br = new BufferedReader(new StringReader(xml));
                InputSource is = new InputSource(br);
                XMLParserMarkert myXMLHandler = new XMLParserMarkert();
                xr.setContentHandler(myXMLHandler);
                xr.parse(is);
                sitesListMarkert = myXMLHandler.listmarkert;
                return myXMLHandler.listmarkert;

            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + e);
                sitesListMarkert = null;
            }
        }
        else{
            sitesListMarkert = null;
        }
        return null;
    }

    /**
     * Built inside onCameraMove on the main thread, where the map projection can be read; it fixes
     * centre and radius at that moment for its single request.
     */
    private class executeThreadcargaChinches {
        String Radio;
        Location center;
        public executeThreadcargaChinches() {
            VisibleRegion vr = map.getProjection().getVisibleRegion();
            double left = vr.latLngBounds.southwest.longitude;
            double top = vr.latLngBounds.northeast.latitude;
            double right = vr.latLngBounds.northeast.longitude;
            double bottom = vr.latLngBounds.southwest.latitude;
            center = new Location("center");
            center.setLatitude(vr.latLngBounds.getCenter().latitude);
            center.setLongitude(vr.latLngBounds.getCenter().longitude);
            // (top, left) is the north-west corner and (bottom, right) the south-east one, so the
            // radius is the view's diagonal. A 0.1° square at the equator is about 15.72 km
            // across, giving "15.0".
            Radio = Double.toString(kilometers(top, left, bottom,right));
        }
        public void getinformation(String... params) {
            // Each call creates a new single-thread executor, shut down once its one task is queued
            // so its thread ends after the task. The server request runs off the main
            // thread, and the result is posted back to the main looper because markers can only be
            // added to the map on that thread.
            ExecutorService service = Executors.newSingleThreadExecutor();

            Handler handler = new Handler(Looper.getMainLooper());
            service.execute(new Runnable() {
                @Override
                public void run() {
                    // Value is null when the download or the parse failed.
                    final List Value = doInBackgroundWorkOnPost();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(Value);
                        }
                    });
                }
            });
            service.shutdown();

        }
        public List doInBackgroundWorkOnPost() {
            // Esto se ejecuta en segundo plano.
            List mapaListMarkert = null;
            try {
                // Any exception from the request is caught here and yields null, which the
                // main-thread step turns into the error toast.
                mapaListMarkert = CargaChinches(Radio,center);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return  mapaListMarkert;
        }
        /**
         * Runs on the main thread, posted by getinformation.
         */
        public void onPostExecuteWork(List result) {
            // The user may have left the screen while the request ran.
            if (!isAdded()) return;
            if(result!=null) {
                // The loop reads the list this request returned, not the static sitesListMarkert,
                // which a later request may have replaced or set to null meanwhile.
                for (XmlValuesMarkert verifi : (List<XmlValuesMarkert>) result) {
                    if (verifi != null) {
                        MarkerOptions options = new MarkerOptions();
                        // Title is calif/nombre!dir; getInfoContents splits it at the first "/",
                        // the first "!" and the last "!". The snippet keeps the site id for
                        // clicks.
                        options.title(verifi.getCalif().concat("/").concat(verifi.getnombre()).concat("!").concat(verifi.getdir()));
                        options.snippet(verifi.getid());
                        options.position(new LatLng(Double.parseDouble(verifi.getlatitud()), Double.parseDouble(verifi.getlongitud())));
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_v));
                        // markers keeps each site's id with its marker's title, so a site already
                        // on the map as it is now is not added again by a later load.
                        if (!options.getTitle().equals(markers.put(verifi.getid(), options.getTitle())))
                            map.addMarker(options);
                        // Set again for every site; each call just replaces the same adapter and
                        // listener.
                        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                        map.setOnInfoWindowClickListener(MapaFragment.this);
                    }
                }
            }
            else
            {
                // Shown for a failed download or parse, not for an empty result list.
                Toast.makeText(getActivity(), "Error de Conexiòn al Servidor.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills the default info-window frame with the rating, name and address taken from the marker
     * title.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter  {
        @Override
        public View getInfoContents(Marker marker) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.nortavel_detalle_market, null);

            // El título tiene la forma calificación/nombre!dirección
            nortaVelVariables.id = marker.getSnippet();
            // Writes the shared nortaVelVariables fields each time a window is drawn, so they hold
            // the last shown marker. For "8.5/Centro!Av. Uno", califi is "8.5", NombreV "Centro",
            // DireccionV "Av. Uno".
            nortaVelVariables.infoverificentros = marker.getTitle();
            // Takes the first three characters of the title as the rating.
            String califi = marker.getTitle().substring(0, 3);
            nortaVelVariables.NombreV = nortaVelVariables.infoverificentros.substring(nortaVelVariables.infoverificentros.indexOf("/") + 1, nortaVelVariables.infoverificentros.indexOf("!"));
            nortaVelVariables.DireccionV = nortaVelVariables.infoverificentros.substring(nortaVelVariables.infoverificentros.lastIndexOf("!") + 1);

            TextView txtnom = (TextView) v.findViewById(R.id.market_nombre);
            TextView txtdir = (TextView) v.findViewById(R.id.market_direccion);
            TextView txtcal = (TextView) v.findViewById(R.id.market_califi);
            txtnom.setText(nortaVelVariables.NombreV);
            txtdir.setText(nortaVelVariables.DireccionV);
            txtcal.setText(califi);
            // Returning the view
            return v;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame, with getInfoContents supplying its
            // contents.
            return null;
        }
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        // The clicked site's id goes into the shared nortaVelVariables.id before the next screen
        // starts.
        nortaVelVariables.id = marker.getSnippet();
        Intent intentMapa = new Intent(getActivity(), VerificentrosFragment.class);
        // Starts the screen without a transition animation.
        intentMapa.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intentMapa);
    }


}
