/*
 * Fetches the user's cars from the ConsultaAutos web service and lists them for selection.
 * CargarAutos builds the request URL, downloads the XML, and runs a SAX pass with
 * XMLParserAutosLocal to produce the list. It stores that list in the static sitesListAutoLocal
 * and returns it. executeThreadCargarAutos runs CargarAutos on a worker thread and hands the
 * result to the main thread. There the list is bound through one of two adapters, chosen by the
 * "action" extra. The load runs once from onCreate and again on each later onResume.
 */
package mx.nortavel.frame;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;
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

import mx.nortavel.adapters.CustomBaseAdapterAutosLlantas;
import mx.nortavel.adapters.CustomBaseAdapterNuevaSolicitud;
import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XMLParserAutosLocal;
import mx.nortavel.utilerias.XmlValuesAutosLocal;
import mx.nortavel.utilerias.nortaVelVariables;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VerifikarAutosDetalleActivity extends AppCompatActivity {

    ListView listView;
    ProgressDialog progressDialog;
    private TextView txtTitleSolicitud;

    /**
     * Rebuilt at the start of every CargarAutos call, so its previous value is never reused.
     */
    static String URL = "";

    /**
     * Sent as NU_DIAS in the request; it starts at 0.
     */
    int ndias = 0;
    /**
     * Starts true so the first onResume, which directly follows the load in onCreate, does not
     * load a second time.
     */
    boolean onActivityResultCalledBeforeOnResume = true;
    /**
     * Static, so the last loaded list stays reachable from other classes until the next load
     * replaces it, or until a failure sets it to null.
     */
    public static List<XmlValuesAutosLocal> sitesListAutoLocal;

    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nortavel_fragment_nuevasolicitud);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView barTitle =  getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
        barTitle.setText("Nueva Solicitud");

        listView = (ListView) findViewById(R.id.listaVerificar);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        txtTitleSolicitud = (TextView)findViewById(R.id.txtTitleSolicitud);

        // A null or empty action selects new-request mode; any other value switches the title and
        // the adapter.
        action = getIntent().getStringExtra("action");

        if(action != null && !action.equals(""))
            txtTitleSolicitud.setText("Selecciona tu auto");

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Espere por favor...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        new executeThreadCargarAutos().getinformation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public List<XmlValuesAutosLocal> CargarAutos()
    {
        // The prefix stays literal in the URL, and only the parameter fragment is URL-encoded.
        URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/ConsultaAutos?xmlparam=<root><accion>C</accion>";

        // The email is XML-escaped before the fragment is URL-encoded, matching how the request is
        // built in VerifickarDetallesSolicitud.
        String parametros = "<ID_EMAIL>" + TextUtils.htmlEncode(nortaVelVariables.usuario) + "</ID_EMAIL><NU_DIAS>" + ndias + "</NU_DIAS></root>";

        try
        {
            String parametrosEncode = Uri.encode(parametros);

            String sURL = URL + parametrosEncode;

            XMLParser xmlparser = new XMLParser();

            String xml = xmlparser.getXmlFromUrl(sURL);

            xmlparser.getDomElement(xml);

            // The downloaded string is parsed a second time by SAX, and the list comes from this
            // pass.
            SAXParserFactory saxPF = SAXParserFactory.newInstance();

            SAXParser saxP = saxPF.newSAXParser();

            XMLReader xmlR = saxP.getXMLReader();

            StringReader sR = new StringReader(xml);

            BufferedReader bR = new BufferedReader(sR);

            InputSource iS = new InputSource(bR);

            XMLParserAutosLocal autosHandler = new XMLParserAutosLocal();

            xmlR.setContentHandler(autosHandler);

            xmlR.parse(iS);

            sitesListAutoLocal = autosHandler.listauto;

        }
        catch (Exception e) {

            // Any exception leaves null, which onPostExecuteWork reports as a connection error.
            sitesListAutoLocal = null;
        }

        return sitesListAutoLocal;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reloads on every resume after the first, for example when returning from a screen opened
        // from this list, so changes made there appear.
        if(!onActivityResultCalledBeforeOnResume){

            Toast.makeText(this, "Actualizando Información",Toast.LENGTH_LONG).show();

            new executeThreadCargarAutos().getinformation();
        }
        onActivityResultCalledBeforeOnResume = false;
    }

    /**
     * Creating an instance shows the progress dialog, so each load is covered from the moment it
     * is constructed until onPostExecuteWork dismisses it.
     */
    private class executeThreadCargarAutos {

        public executeThreadCargarAutos(){
            progressDialog.show();
        }

        public void getinformation(String... params)
        {
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // CargarAutos does network I/O, which Android forbids on the main thread, so
                    // it runs here; the list is then posted back through the main-looper Handler.
                    final List<XmlValuesAutosLocal> response = doInBackgroundWork();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(response);
                        }
                    });
                }
            });
            // Lets the single submitted task finish and then releases the worker thread.
            executor.shutdown();
        }

        public List<XmlValuesAutosLocal>doInBackgroundWork(){
            return CargarAutos();
        }

        public void onPostExecuteWork(List<XmlValuesAutosLocal> result)
        {
            // Dismissed before the result is checked, so the dialog closes on success and on
            // failure.
            progressDialog.dismiss();

            if(result != null)
            {
                // The same action test as in onCreate, so the title and the adapter always agree
                // on the mode.
                if(action != null && !action.equals("")){
                    CustomBaseAdapterAutosLlantas customBaseAdapter = new CustomBaseAdapterAutosLlantas( VerifikarAutosDetalleActivity.this, result, action);
                    listView.setAdapter(customBaseAdapter);
                }
                else{
                    CustomBaseAdapterNuevaSolicitud customBaseAdapter = new CustomBaseAdapterNuevaSolicitud( VerifikarAutosDetalleActivity.this, result);
                    listView.setAdapter(customBaseAdapter);
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(),"Error de conexión.",Toast.LENGTH_LONG).show();
            }
        }
    }
}
