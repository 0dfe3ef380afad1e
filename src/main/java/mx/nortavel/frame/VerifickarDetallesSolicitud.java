/*
 * Shows the details of one verification service request and submits that request to the server.
 * The request arrives as a JSON string in the "paramsServicio" intent extra. getInformation copies
 * its fields into labels. When the button is tapped, executeThreadRegistraServicio shows a
 * blocking progress dialog and rebuilds the same JSON into an XML fragment inside the
 * AgregarServicio URL. It sends the request on a worker thread, then reads ST_EXITO and
 * ID_SERVICIO from the reply. The status goes back to the main thread through a Handler, which
 * picks the toast and either leaves the screen or stays on it.
 */
package mx.nortavel.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.nortaVelVariables;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VerifickarDetallesSolicitud extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled once from the intent extra in getInformation; they are display-only and are not read
     * back when submitting.
     */
    TextView lblAuto, lblPlacas, lblHolograma, lblContacto, lblTelefono, lblCorreo, lblCita, lblRecoger, lblEntrega;
    Button btnSolicitar;
    /**
     * Non-cancelable, so while a request is running the user cannot dismiss it or tap the button
     * again.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.nortavel_fragment_verifickar_detalles_solicitud);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("Detalles del servicio");

        lblAuto = findViewById(R.id.lblAuto);
        lblPlacas = findViewById(R.id.lblPlacas);
        lblHolograma = findViewById(R.id.lblHolograma);
        lblContacto = findViewById(R.id.lblContacto);
        lblTelefono = findViewById(R.id.lblTelefono);
        lblCorreo = findViewById(R.id.lblCorreo);
        lblCita = findViewById(R.id.lblCita);
        lblRecoger = findViewById(R.id.lblRecoger);
        lblEntrega = findViewById(R.id.lblEntrega);
        btnSolicitar = findViewById(R.id.btnSolicitar);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Procesando...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        btnSolicitar.setOnClickListener(this);

        // Runs after every label is bound, because getInformation writes to all of them.
        getInformation();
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
    public void onClick(View v) {

        if (v.getId() == R.id.btnSolicitar) {

            // The constructor shows the progress dialog before sendInformation starts the worker,
            // so the dialog is visible for the whole request.
            new executeThreadRegistraServicio().sendInformation();
        }
    }

    private void getInformation() {

        try {

            // If the extra is not valid JSON, the exception is printed and the labels keep their
            // layout text.
            JSONObject paramsServicio = new JSONObject(getIntent().getStringExtra("paramsServicio"));

            lblAuto.setText(getValuesObject(paramsServicio, "NB_Modelo"));

            lblPlacas.setText("Placas: " + getValuesObject(paramsServicio, "ID_Placas"));

            lblHolograma.setText("Holograma: " + getValuesObject(paramsServicio, "NB_Holograma"));

            lblContacto.setText(getValuesObject(paramsServicio, "NB_Nombre"));

            lblTelefono.setText("Teléfono: " + getValuesObject(paramsServicio, "NB_Telefono"));

            lblCorreo.setText("Correo: " + getValuesObject(paramsServicio, "NB_Correo"));

            // A date stored as DD-MM-YYYY with hour HH:MM displays as "DD/MM/YYYY, HH:MM"; a
            // missing date gives just ", HH:MM".
            lblCita.setText(getValuesObject(paramsServicio, "NB_Cita").replace("-", "/") + ", " + getValuesObject(paramsServicio, "NB_Hora"));

            lblRecoger.setText(getValuesObject(paramsServicio, "NB_DireccionR"));

            lblEntrega.setText(getValuesObject(paramsServicio, "NB_DireccionE"));

        } catch (Exception err) {

            err.printStackTrace();
        }
    }


    // Reverses the order of the dash-separated date parts (DD-MM-YYYY -> YYYY-MM-DD)
    private String DateAAAAMMYY(String FechaDDMMYYYY) {

        // Input with fewer than two dashes throws ArrayIndexOutOfBoundsException; inside
        // doInBackgroundWork that ends as the "EX" result.
        String[] arrFecha = FechaDDMMYYYY.split("-");

        return arrFecha[2] + "-" + arrFecha[1] + "-" + arrFecha[0];
    }

    /**
     * Returns "" instead of throwing when the object is null, the key is absent, or the read
     * fails, so callers can concatenate the result directly.
     */
    public String getValuesObject(JSONObject other, String key) {

        String result = "";

        if (other != null) {
            try {
                if (other.has(key))
                    result = other.getString(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Missing keys become empty strings, so their XML elements are sent empty rather than left
     * out.
     */
    private String xmlValue(JSONObject other, String key) {

        // Escapes XML special characters, such as "&" to "&amp;", so a value cannot break the
        // element it is placed in.
        return TextUtils.htmlEncode(getValuesObject(other, key));
    }

    /**
     * Finishing App after starting the target removes this screen from the back stack, so Back
     * from the target does not return here.
     */
    private void openActivity(Activity App, Class<?> Classe) {

        Intent intent = new Intent(App, Classe);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        App.startActivity(intent);

        App.finish();
    }


    private class executeThreadRegistraServicio {

        public executeThreadRegistraServicio() {

            progressDialog.show();
        }

        public void sendInformation(String... params) {

            // A fresh single-thread executor is used for each request, and shutdown below lets the
            // queued task finish before the thread ends.
            final ExecutorService executor = Executors.newSingleThreadExecutor();

            final Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {

                @Override
                public void run() {

                    final String response = doInBackgroundWork();

                    // UI work such as dismissing the dialog and showing toasts must run on the
                    // main thread, so the result is posted through a Handler bound to the main
                    // looper.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            onPostExecuteWork(response);
                        }
                    });
                }
            });
            executor.shutdown();
        }

        public String doInBackgroundWork() {

            String ReturnParser = "";

            try {

                // The extra is parsed again here, rather than read from the labels, so the raw
                // coordinates and the undecorated values are sent.
                JSONObject paramsServicio = new JSONObject(getIntent().getStringExtra("paramsServicio"));

                // This prefix stays literal in the URL; only the fragment built below goes through
                // Uri.encode.
                String sURL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/AgregarServicio?xmlparam=<root><accion>I</accion>";

                // Each value is XML-escaped first and then the whole fragment is URL-encoded, so
                // characters such as "&" or "<" in a name survive both layers.
                String urlCompleta = sURL + Uri.encode("<ID_EMAIL>" + TextUtils.htmlEncode(nortaVelVariables.usuario) + "</ID_EMAIL><ID_PLACAS>" + xmlValue(paramsServicio, "ID_Placas") +
                        "</ID_PLACAS><NB_NOMBRE>" + xmlValue(paramsServicio, "NB_Nombre") + "</NB_NOMBRE><NB_EMAIL>" + xmlValue(paramsServicio, "NB_Correo") +
                        "</NB_EMAIL><NU_TELEFONO>" + xmlValue(paramsServicio, "NB_Telefono") + "</NU_TELEFONO><NB_COMENTARIO></NB_COMENTARIO><FH_CITA>" + TextUtils.htmlEncode(DateAAAAMMYY(getValuesObject(paramsServicio, "NB_Cita"))) +
                        "</FH_CITA><FH_HORA>" + xmlValue(paramsServicio, "NB_Hora") +
                        "</FH_HORA><NU_LATITUD_R>" + xmlValue(paramsServicio, "NU_LatR") +
                        "</NU_LATITUD_R><NU_LONGITUD_R>" + xmlValue(paramsServicio, "NU_LngR") +
                        "</NU_LONGITUD_R><NU_LATITUD_E>" + xmlValue(paramsServicio, "NU_LatE") +
                        "</NU_LATITUD_E><NU_LONGITUD_E>" + xmlValue(paramsServicio, "NU_LngE") +
                        "</NU_LONGITUD_E><NB_DIRECCION_R>" + xmlValue(paramsServicio, "NB_DireccionR") +
                        "</NB_DIRECCION_R><NB_DIRECCION_E>" + xmlValue(paramsServicio, "NB_DireccionE") + "</NB_DIRECCION_E></root>");

                XMLParser parser = new XMLParser();

                String xml = parser.getXmlFromUrl(urlCompleta);

                Document doc = parser.getDomElement(xml);

                // Only the first REGISTRA_SERVICIO element is read.
                NodeList nl = doc.getElementsByTagName("REGISTRA_SERVICIO");

                Element e = (Element) nl.item(0);

                ReturnParser = parser.getValue(e, "ST_EXITO");

                // Stored in a field so onPostExecuteWork can put the ticket number in its toast.
                servicio = parser.getValue(e, "ID_SERVICIO");

            } catch (final Exception e) {

                e.printStackTrace();

                // Any failure (network, parsing, or a missing element) becomes "EX", which
                // onPostExecuteWork reports as a connection error.
                ReturnParser = "EX";
            }

            return ReturnParser;
        }

        String servicio = "";

        public void onPostExecuteWork(String result) {

            progressDialog.dismiss();

            // Only "S" counts as success. "EX" means an exception occurred, and every other value
            // is reported as an already active ticket.
            if (result.equals("S")) {

                Toast.makeText(getApplicationContext(), "Se ha generado la solicitud, Ticket de Servicio " + servicio, Toast.LENGTH_SHORT).show();

                openActivity(VerifickarDetallesSolicitud.this, VerifikarServiciosActivity.class);

            } else if (result.equals("EX")) {

                Toast.makeText(getApplicationContext(), "Error de conexión.", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(getApplicationContext(), "Se tiene un ticket de servicio activo, no puede solicitar otro.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
