/*
 * Collects a name, email and phone for a Tutranky request about one vehicle and registers it with
 * the AgregarTramite web service. onCreate splits the comma-separated vehicle record in
 * nortaVelVariables.placa into the six String fields and the labels, then clears it. onClick
 * validates the form and builds an executeThreadRegistraServicioTutranky, whose constructor shows
 * the progress dialog. Its sendInformation runs RegistraServicioTutranky on a worker thread and
 * hands the string result back on the main thread, where onPostExecuteWork turns it into a dialog
 * or a toast.
 */
package mx.nortavel.frame;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Form for requesting a Tutranky service for the vehicle passed in through
 * nortaVelVariables.placa. The name, email and phone entered here are sent to AgregarTramite, and
 * the outcome is shown in a dialog.
 */
public class TutrankySolicitudActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Vehicle fields filled by CargaInformacionAuto. Placas is later sent as ID_PLACAS, so it
     * stays empty if the vehicle record could not be parsed.
     */
    String Marca = "";
    String Modelo = "";
    String Anio = "";
    String Placas = "";
    String Referencia = "";
    String Holograma = "";

    TextView lblDatosAuto;
    TextView lblReferencia;
    TextView lblPlacas;
    TextView lblHolograma1;

    EditText txtNombre;
    EditText txtEmail;
    EditText txtTelefono;

    // Invocamos la clase ProgressDialog
    ProgressDialog progressDialog;
    Button btnEnviaSolicitud;

    //Definimos la URL para conectar con el ws de WS_verificacion.asmx
    static String URL = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_tutranky_solicitud);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Solicitar Tutranky");
        //Enlazamos variables a controles
        lblDatosAuto    = (TextView) findViewById(R.id.txtDatosAuto);
        lblReferencia   = (TextView) findViewById(R.id.txtReferencia);
        lblPlacas       = (TextView) findViewById(R.id.txtPlacas);
        lblHolograma1   = (TextView) findViewById(R.id.txtHolograma1);

        txtNombre       = (EditText) findViewById(R.id.txtNombre);
        txtEmail        = (EditText) findViewById(R.id.txtEmail);
        txtTelefono     = (EditText) findViewById(R.id.txtTelefono);

        btnEnviaSolicitud = (Button) findViewById(R.id.btnEnviaSolicitud);
        btnEnviaSolicitud.setOnClickListener(this);

        // Instanciamos el objeto ProgressDialog
        progressDialog = new ProgressDialog(TutrankySolicitudActivity.this);
        // Elegimos un título
        progressDialog.setTitle("");
        // Elegimos un mensaje para mostrar
        progressDialog.setMessage("Espere por favor...");
        // Back and outside touches cannot close it, so it stays up until onPostExecuteWork
        // dismisses it after the request ends.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Runs after every view is bound because it writes to the labels and to the email field.
        CargaInformacionAuto();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){

        if (menuItem.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnEnviaSolicitud) {
            // The checks run in this order and stop at the first failure, setting the error on
            // that field and moving focus to it. The name test compares untrimmed text, so only a
            // completely empty field is caught here.
            if (txtNombre.getText().toString().equals("")){
                txtNombre.setError("El nombre es un campo requerido");
                txtNombre.requestFocus();
                return;
            }

            if(txtEmail.getText().toString().equals("")){
                txtEmail.setError("El Email es un campo requerido");
                txtEmail.requestFocus();
                return;
            }

            // Matched against Android's EMAIL_ADDRESS pattern on the trimmed text, which is also
            // the form of the value that gets sent.
            if(!validEmail(txtEmail.getText().toString().trim())){
                txtEmail.setError("Email inválido, favor de verificar.");
                txtEmail.requestFocus();
                return;
            }

            if(txtTelefono.getText().toString().equals("")){
                txtTelefono.setError("El teléfono es un campo requerido");
                txtTelefono.requestFocus();
                return;
            }

            // Counts the raw text length, so 9 characters such as 812345678 are rejected while 10
            // or more pass.
            if (txtTelefono.getText().length()  < 10){
                txtTelefono.setError("El teléfono debe ser a 10 caracteres");
                txtTelefono.requestFocus();
                return;
            }

            //innvocamos al metodo para realizar la solicitud del tramite.
            executeThreadRegistraServicioTutranky thread = new executeThreadRegistraServicioTutranky();
            thread.sendInformation();
        }

    }

    /**
     * Expects six comma-separated values. For example, [Nissan,Versa,2018,ABC123,R1,00] gives
     * Marca Nissan once the leading bracket is stripped and Holograma 00 once the trailing one is
     * stripped. A null record or fewer than six parts throws before any label is set; the
     * exception is swallowed and placa keeps its value, so only a full parse clears it.
     */
    public void CargaInformacionAuto(){
        try{
            String[] datos  = nortaVelVariables.placa.split(",");
            Marca           = datos[0];
            Modelo          = datos[1];
            Anio            = datos[2];
            Placas          = datos[3];
            Referencia      = datos[4];
            Holograma       = datos[5];

            lblDatosAuto.setText(Marca.replace("[","") + " " + Modelo + " " + Anio );
            lblPlacas.setText("Placas: " + Placas );
            lblReferencia.setText("Referencia: " + Referencia);
            lblHolograma1.setText("Holograma: " + Holograma.replace("]",""));
            // Pre-fills the contact email with the logged-in user, who is also sent separately as
            // ID_EMAIL.
            txtEmail.setText(nortaVelVariables.usuario);
            nortaVelVariables.placa = "";
        }
        catch (Exception exec){}
    }

    /**
     * Runs on the worker thread and returns one of three kinds of string for onPostExecuteWork. EX
     * means something threw while building, fetching or parsing; N means the service answered with
     * an ST_EXITO other than S; any other value is a success message carrying the ID_SERVICIO
     * ticket.
     */
    public String RegistraServicioTutranky() {
        String resultado = "EX";
        try {

            //Registramos el tramite con AgregarTramite
            URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/AgregarTramite?xmlparam=<root><accion>I</accion>";
            // Los datos capturados se escapan para no alterar la estructura del XML
            String Params = "<ID_EMAIL>" + nortaVelVariables.usuario + "</ID_EMAIL><ID_PLACAS>" + Placas.trim() + "</ID_PLACAS><NB_NOMBRE>"
                    + TextUtils.htmlEncode(txtNombre.getText().toString().trim()) + "</NB_NOMBRE><NB_EMAIL>"
                    + TextUtils.htmlEncode(txtEmail.getText().toString().trim()) + "</NB_EMAIL><NU_TELEFONO>"
                    + TextUtils.htmlEncode(txtTelefono.getText().toString().trim()) + "</NU_TELEFONO><NB_COMENTARIO></NB_COMENTARIO></root>";

            // The parameter fragment is percent-encoded before it is appended to the xmlparam
            // value, so the tags and the entities produced by htmlEncode reach the service intact.
            String finalUrl = URL + Uri.encode(Params);
            XMLParser parser = new XMLParser();

            String xml = parser.getXmlFromUrl(finalUrl);
            Document doc = parser.getDomElement(xml);

            // Only the first REGISTRA_SERVICIO element of the reply is read.
            NodeList nl = doc.getElementsByTagName("REGISTRA_SERVICIO");
            Element e = (Element) nl.item(0);
            String ST_ESTADO = parser.getValue(e, "ST_EXITO");
            String ID_SERVICIO = parser.getValue(e, "ID_SERVICIO");

            // For ST_EXITO S and ID_SERVICIO 1234, the returned text is a line break, the
            // confirmation line, then Ticket de Servicio: 1234.
            if (ST_ESTADO.equals("S")){
                resultado = "\nSe ha generado la solicitud,\nTicket de Servicio: " + ID_SERVICIO;
            }
            else{
                resultado = "N";
            }
        } catch (Exception e) {

        }
        return resultado;
    }

    /**
     * isExito decides what OK does. After a successful request it closes the activity once the
     * dialog is dismissed; after a refused one it only closes the dialog and leaves the form open
     * for editing.
     */
    private void muestraInformacionSolicitud(final String information,final boolean isExito){
        final Dialog dialog = new Dialog(TutrankySolicitudActivity.this);
        //Controlamos que no se muestre el titulo del cuadro de dialogo
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nortavel_actionsheet_finaliza);
        TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
        TextView txtPregunta = (TextView) dialog.findViewById(R.id.txtPregunta);
        Button btnSi = (Button) dialog.findViewById(R.id.btnSi);
        txtTitulo.setText("Solicitud enviada");
        txtPregunta.setText(information);
        btnSi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //se solicito correctamente el tramite
                if (isExito){
                    finish();
                }

            }
        });
        // Window settings are applied before show: the custom animation style, full width with
        // height fitted to the content, and centered placement.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    private boolean validEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /**
     * Pairs a one-shot single-thread executor with a main-looper Handler, so the network call
     * stays off the UI thread and the dialogs and toasts are touched only on it.
     */
    private class executeThreadRegistraServicioTutranky {


        public executeThreadRegistraServicioTutranky(){
            progressDialog.show();
        }

        public void sendInformation(String... strings){
            // A new executor is made for each request. Shutting it down right after submitting
            // lets the queued task finish and then ends its thread.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    final String datos = doInBackgroundWork();
                    // The result is posted back to the main thread because onPostExecuteWork
                    // dismisses and shows views.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(datos);
                        }
                    });

                }
            });
            executorService.shutdown();

        }

        public String doInBackgroundWork() {
            return RegistraServicioTutranky();
        }

        public void onPostExecuteWork(String item) {
            // Dismissed first so the result dialog or toast is not left behind the spinner. The
            // branches mirror RegistraServicioTutranky: N means a ticket is already active, EX is
            // reported as a connection error, and any other string is shown as the success
            // message.
            progressDialog.dismiss();
            if (item.equals("N")){
                muestraInformacionSolicitud("Se tiene un Ticket de Servicio Activo, no puede solicitar otro.",false);
            }
            else if (item.equals("EX")){
                Toast.makeText(getApplicationContext(), "Error de conexión a Internet." , Toast.LENGTH_LONG).show();
            }
            else{
                muestraInformacionSolicitud(item,true);
            }
        }
    }
}
