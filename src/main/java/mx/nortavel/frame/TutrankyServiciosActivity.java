/*
 * Fetches the signed-in user's Tutranky requests from a web service and lists them in a
 * RecyclerView, with pull-to-refresh to reload. Each load creates an executeThreadLoadServices;
 * its constructor shows the progress bar on the UI thread. It then runs CargarServicios on a
 * single-thread executor and posts the result back to the main looper. CargarServicios builds the
 * request URL, fetches the XML and SAX-parses it into the static sitesListServicios. A null result
 * marks a failure and an empty list marks no requests.
 */
package mx.nortavel.frame;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mx.nortavel.adapters.CustomBaseAdapterTutrankyServicios;
import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XMLParserServicios;
import mx.nortavel.utilerias.XmlValuesServicios;
import mx.nortavel.utilerias.nortaVelVariables;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TutrankyServiciosActivity extends AppCompatActivity {
    RecyclerView listServicios;
    ProgressBar progressbarServicios;
    SwipeRefreshLayout refreshServicios;
    Activity activity;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * This is overwritten on every CargarServicios call; it is static, so all instances share it.
     */
    static String URL = "";
    /**
     * Static, so it keeps the last result across instances, and it is set to null after a failed
     * load.
     */
    public static List<XmlValuesServicios> sitesListServicios;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_tutranky_servicios);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mis solicitudes Tutranky");
        activity = this;

        refreshServicios = (SwipeRefreshLayout) findViewById(R.id.refreshServicios);
        listServicios = (RecyclerView) findViewById(R.id.listServicios);
        progressbarServicios = (ProgressBar) findViewById(R.id.progressbarServicios);

        if (nortaVelVariables.usuario.equals("")) {
            Toast.makeText(getApplicationContext(), "Para poder visualizar tus servicios de Tutranky debes iniciar sesión", Toast.LENGTH_LONG).show();
        }

        refreshServicios.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh builds a new loader with its own executor, independent of any load
                // still running.
                new executeThreadLoadServices().getInformation();
            }
        });

        // The first load runs even when usuario is empty; the request then carries an empty
        // ID_EMAIL element.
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

    public List<XmlValuesServicios> CargarServicios() {
        // The prefix ends midway through the xmlparam value; the closing part, holding the user's
        // ID_EMAIL, is appended encoded at 422.
        URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/ConsultaTramite?xmlparam=<root><accion>C</accion>";
        // The user name is escaped so it cannot alter the XML request
        String query = "<ID_EMAIL>" + TextUtils.htmlEncode(nortaVelVariables.usuario) + "</ID_EMAIL></root>";

        try {
            String dir = URL + Uri.encode(query);
            XMLParser xmlparser = new XMLParser();
            String xml = xmlparser.getXmlFromUrl(dir);
            xmlparser.getDomElement(xml);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            BufferedReader br = new BufferedReader(new StringReader(xml));
            InputSource is = new InputSource(br);
            XMLParserServicios XMLServ = new XMLParserServicios();
            /*
             * Create a XML Content Handler to parse the xml and fill the list
             * of services
             */
            xr.setContentHandler(XMLServ);
            // Parsing fills XMLServ.listservicios, which the next line publishes.
            xr.parse(is);
            sitesListServicios = XMLServ.listservicios;

        } catch (Exception ex) {
            // Any exception, whether from the fetch or the parse, yields null, which
            // onPostExecuteWork reports as a connection error.
            sitesListServicios = null;
        }
        return sitesListServicios;
    }

    private class executeThreadLoadServices {
        public executeThreadLoadServices() {
            // Runs on the UI thread at construction. It stops the swipe spinner so that only the
            // progress bar shows while loading.
            refreshServicios.setRefreshing(false);
            progressbarServicios.setVisibility(View.VISIBLE);
        }

        public void getInformation(String... strings) {
            // A new executor is created per load. The shutdown at 469 still lets the submitted
            // task finish, then releases the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, so no views are touched until the result is
                    // posted back.
                    final List data = doInBackgroundWork();

                    // The handler is bound to the main looper, so onPostExecuteWork runs on the UI
                    // thread.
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

        public List doInBackgroundWork() {
            return CargarServicios();
        }

        public void onPostExecuteWork(List result) {
            progressbarServicios.setVisibility(View.GONE);

            // Null and empty are handled apart: null means the fetch or parse threw, and an empty
            // list means the user has no requests.
            if (result != null) {
                if (result.size() > 0) {
                    // The layout manager and adapter are rebuilt on each successful load, which
                    // replaces any earlier list.
                    mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    listServicios.setLayoutManager(mLayoutManager);

                    mAdapter = new CustomBaseAdapterTutrankyServicios(activity, result);
                    listServicios.setAdapter(mAdapter);

                } else {
                    Toast.makeText(getApplicationContext(), "No se han encontrado solicitudes.", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Error de conexión.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
