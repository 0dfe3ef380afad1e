/*
 * Loads the signed-in user's service list off the main thread and shows it in a list. onCreate
 * sets up the action bar, binds the views and starts executeThreadLoadServices, whose constructor
 * shows the progress bar. getInformation runs CargarServicios on a single-thread executor and
 * posts the result back to the main looper for onPostExecuteWork. CargarServicios builds the
 * ConsultaServicio request from nortaVelVariables.direccionIpWS and usuario, downloads the XML and
 * reads it with XMLParserServicios through SAX. The list is kept in the static sitesListServicios,
 * which each load overwrites, and onPostExecuteWork treats a filled list, an empty list and null
 * as three separate cases.
 */
package mx.nortavel.frame;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mx.nortavel.adapters.CustomBaseAdapterServicios;
import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XMLParserServicios;
import mx.nortavel.utilerias.XmlValuesServicios;
import mx.nortavel.utilerias.nortaVelVariables;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Lists the signed-in user's Verifickar services from ConsultaServicio. Tapping one opens
 * VerifikarDetalleServicioActivity (see CustomBaseAdapterServicios).
 */
public class VerifikarServiciosActivity extends AppCompatActivity {
    ListView listServicios;
    ProgressBar progressbarServicios;

    /**
     * Static, so it holds the last request URL built by CargarServicios across instances; each
     * call rebuilds it from scratch.
     */
    static String URL = "";
    /**
     * Public and static, so the last parsed list stays reachable after the activity is gone; a
     * failed load sets it to null.
     */
    public static List<XmlValuesServicios> sitesListServicios;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_verifikar_servicios);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.BarTitle)).setText("Mis servicios");

        listServicios = (ListView) findViewById(R.id.listServicios);
        progressbarServicios = (ProgressBar) findViewById(R.id.progressbarServicios);

        // Constructing the helper shows the progress bar before the request starts;
        // onPostExecuteWork hides it again in every outcome.
        new executeThreadLoadServices().getInformation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Blocks on the network, so it is called only from the executor thread through
     * doInBackgroundWork. It returns the parsed list, an empty list or null.
     */
    public List<XmlValuesServicios> CargarServicios() {
        // The request is one xmlparam value: this opening part stays literal, and the closing part
        // built in query is appended percent-encoded inside the try block.
        URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/ConsultaServicio?xmlparam=<root><accion>C</accion>";
        // The user name is escaped so it cannot alter the XML request
        String query = "<ID_EMAIL>" + TextUtils.htmlEncode(nortaVelVariables.usuario) + "</ID_EMAIL></root>";

        try {
            // Uri.encode percent-encodes the tags and the escaped user name, so "<ID_EMAIL>"
            // travels as "%3CID_EMAIL%3E" and an "@" as "%40".
            String dir = URL + Uri.encode(query);
            XMLParser xmlparser = new XMLParser();
            String xml = xmlparser.getXmlFromUrl(dir);
            xmlparser.getDomElement(xml);
            // The same XML string is read again with SAX; XMLParserServicios gathers the services
            // into listservicios as the reader fires its events.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            BufferedReader br = new BufferedReader(new StringReader(xml));
            InputSource is = new InputSource(br);
            XMLParserServicios XMLServ = new XMLParserServicios();
            xr.setContentHandler(XMLServ);
            xr.parse(is);
            sitesListServicios = XMLServ.listservicios;

        } catch (Exception ex) {
            // Any failure (network or parse) yields null, which onPostExecuteWork reports as a
            // connection error. A reply with no services yields an empty list instead.
            sitesListServicios = null;
        }
        return sitesListServicios;
    }

    private class executeThreadLoadServices {
        public executeThreadLoadServices() {
            progressbarServicios.setVisibility(View.VISIBLE);
        }

        public void getInformation(String... strings) {
            // A new single-thread executor on each call keeps the request off the main thread, and
            // the Handler on the main looper brings the result back because views may only be
            // changed there.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Final so the Runnable posted to the main thread can capture it.
                    final List<XmlValuesServicios> data = doInBackgroundWork();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(data);
                        }
                    });
                }
            });
        }

        public List<XmlValuesServicios> doInBackgroundWork() {
            return CargarServicios();
        }

        /**
         * Runs on the main thread. Only a non-empty list gets an adapter; null comes from a caught
         * exception in CargarServicios, and an empty list from a reply that parsed with no
         * services.
         */
        public void onPostExecuteWork(List<XmlValuesServicios> result) {
            progressbarServicios.setVisibility(View.GONE);

            if (result != null) {
                if (result.size() > 0) {
                    listServicios.setAdapter(new CustomBaseAdapterServicios(VerifikarServiciosActivity.this, result));
                } else {
                    Toast.makeText(getApplicationContext(), "No se han encontrado servicios.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Error de conexión.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
