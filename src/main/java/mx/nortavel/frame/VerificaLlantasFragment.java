/*
 * Collects email, phone and rim size to request a tire quote for one vehicle through the
 * AgregarLlantas web service. onCreate binds the form, fills the rim spinner and shows the vehicle
 * taken from nortaVelVariables.placa; the plate shown on screen is what later gets sent. onClick
 * validates the input, hides the keyboard and starts executeThreadVerificaLlanta, which shows the
 * progress dialog, runs verificarLLanta on a worker thread and passes its result back on the main
 * thread. Only S opens the confirmation dialog, whose OK closes the activity; any other result
 * shows a toast and leaves the form open.
 */
package mx.nortavel.frame;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class VerificaLlantasFragment extends AppCompatActivity implements View.OnClickListener {

    TextView otxtMarca;
    TextView otxtModelo;
    TextView otxtAnio;
    TextView otxtPlacas;
    TextView otxtRef;
    TextView otxtHolograma;

    private EditText txtMail;
    private EditText txtTelefono;
    private Spinner cmbRines;

    //Definimos la URL para conectar con el ws de WS_verificacion.asmx
    static String URL = "";
    private Button btnVerificaLLanta;
    private ProgressDialog myProgessDialog;

    /**
     * Holds this same activity; the confirmation dialog's listener uses it to close the screen.
     */
    Activity mActivity;

    /**
     * Position 0 is a prompt, not a size. onClick rejects it, so only 14 through 19 are ever sent
     * as NU_RIN.
     */
    private static final String[] rines = {
            "Seleccione el rin","14","15","16","17","18","19"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_verificarllantas);
        // The title is drawn by a custom action bar view. OcultaTeclado later measures through
        // this same custom view, so it has to be set here.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar); // set a custom icon for the default home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView)getSupportActionBar().getCustomView().findViewById(R.id.BarTitle)).setText("Cotiza tus Llantas");
        mActivity = this;

        txtMail             = (EditText) findViewById(R.id.txtEmail);
        // Pre-fills the email with the logged-in user, who is also sent as ID_EMAIL.
        txtMail.setText(nortaVelVariables.usuario.toString());

        txtTelefono         = (EditText) findViewById(R.id.txtTelefono);
        otxtMarca           = (TextView) findViewById(R.id.txtMarca);
        otxtModelo          = (TextView) findViewById(R.id.txtModelo1);
        otxtAnio            = (TextView) findViewById(R.id.txtAnio1);
        otxtPlacas          = (TextView) findViewById(R.id.txtPlacas1);
        otxtRef             = (TextView) findViewById(R.id.txtReferencia);
        otxtHolograma       = (TextView) findViewById(R.id.txtHolograma1);
        cmbRines        = (Spinner) findViewById(R.id.cmbRines);

        btnVerificaLLanta   = (Button) findViewById(R.id.btnVerificarLlantas);
        btnVerificaLLanta.setOnClickListener(this);
        // Created once and reused for each request: executeThreadVerificaLlanta shows it and
        // onPostExecuteWork dismisses it.
        this.myProgessDialog = new ProgressDialog(this);
        this.myProgessDialog.setMessage("Procesando...");
        this.myProgessDialog.setTitle("");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                rines);
        cmbRines.setAdapter(adapter);
        // Called last, after the labels it writes to have been bound.
        CargaraAuto();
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
        if (v.getId() == R.id.btnVerificarLlantas){
            // Every check trims first, so blank input counts as empty. The first failure sets the
            // error, moves focus to that field and stops.
            if(txtMail.getText().toString().trim().equals("")){
                txtMail.setError("Capture el correo");
                txtMail.requestFocus();
                return;
            }

            if (!validEmail(txtMail.getText().toString().trim())){
                txtMail.setError("Correo inválido, favor de verificar.");
                txtMail.requestFocus();
                return;
            }

            if(txtTelefono.getText().toString().trim().equals("")){
                txtTelefono.setError("Capture el teléfono");
                txtTelefono.requestFocus();
                return;
            }
            else if (!txtTelefono.getText().toString().trim().equals("") && txtTelefono.getText().toString().trim().length() < 10){
                txtTelefono.setError("El teléfono debe ser a 10 caracteres");
                txtTelefono.requestFocus();
                return;
            }

            // Position 0 is the prompt entry, which means no rim has been picked yet.
            if (cmbRines.getSelectedItemPosition() == 0){
                Toast.makeText(getApplicationContext(),"Seleccione el Rin", Toast.LENGTH_SHORT).show();
                cmbRines.requestFocus();
                return;
            }
            // Hides the keyboard before the progress dialog appears over the form.
            OcultaTeclado();
            //Declaramos un objeto de la clase executeThread
            executeThreadVerificaLlanta eThread = new executeThreadVerificaLlanta();
            eThread.sendInformation();
        }
    }

    /**
     * The parsed values are kept only in the labels, and verificarLLanta reads the plate back from
     * otxtPlacas. For [Nissan,Versa,2018,ABC123,R1,00], the brand label shows Nissan and the
     * hologram label shows 00. If parsing throws, the labels keep their layout text and placa is
     * not cleared.
     */
    public void CargaraAuto(){
        try{
            String[] datos      = nortaVelVariables.placa.split(",");
            String Marca        = datos[0];
            String Modelo       = datos[1];
            String Anio         = datos[2];
            String Placas       = datos[3];
            String Referencia   = datos[4];
            String Holograma    = datos[5];

            otxtMarca.setText(Marca.replace("[",""));
            otxtModelo.setText(Modelo);
            otxtAnio.setText(Anio);
            otxtPlacas.setText(Placas);
            otxtRef.setText(Referencia);
            otxtHolograma.setText(Holograma.replace("]",""));
            nortaVelVariables.placa = "";
        }
        catch (Exception exec){}
    }

    /**
     * Runs on the worker thread. It returns the ST_EXITO of the first REGISTRA_AUTO element, or
     * the exception message if building, fetching or parsing fails. That message may be null, and
     * onPostExecuteWork treats null like any other result that is not S.
     */
    public String verificarLLanta() {
        String resultado;
        try {
            // The spinner choice is read as text, so choosing 16 puts <NU_RIN>16</NU_RIN> into the
            // request.
            String rin = cmbRines.getSelectedItem().toString();
            //registramos la cotizacion de llantas con AgregarLlantas
            URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/AgregarLlantas?xmlparam=<root><accion>L</accion>";
            // Los datos capturados se escapan para no alterar la estructura del XML
            String Params = "<ID_PLACAS>" + otxtPlacas.getText().toString().trim() + "</ID_PLACAS><ID_EMAIL>" + nortaVelVariables.usuario +
                    "</ID_EMAIL><NB_EMAIL>" + TextUtils.htmlEncode(txtMail.getText().toString().trim()) +
                    "</NB_EMAIL><NU_TELEFONO>" + TextUtils.htmlEncode(txtTelefono.getText().toString().trim()) + "</NU_TELEFONO><NU_RIN>" + rin + "</NU_RIN></root>";

            // The parameter fragment is percent-encoded before it is appended, so the tags and
            // escaped entities travel inside the xmlparam query value.
            String finalUrl = URL + Uri.encode(Params);
            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl(finalUrl);
            Document doc = parser.getDomElement(xml);
            NodeList nl = doc.getElementsByTagName("REGISTRA_AUTO");
            Element e = (Element) nl.item(0);
            resultado = parser.getValue(e, "ST_EXITO");
        } catch (Exception e) {
            resultado = e.getMessage();
        }
        return resultado;
    }

    private boolean validEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /**
     * Treats the keyboard as open when the visible frame's bottom sits more than 15% of the root
     * height above the root's bottom. With a 2000 px root and a bottom at 1200 the gap is 800,
     * which is above 300, so the keyboard is toggled; with a bottom at 1950 the gap is 50 and
     * nothing happens. The check is needed because toggleSoftInput would open a keyboard that is
     * already hidden.
     */
    private void OcultaTeclado(){
        Rect r = new Rect();
        int heightDiff = 0;

        int heightView = getSupportActionBar().getCustomView().getRootView().getHeight();
        getSupportActionBar().getCustomView().getWindowVisibleDisplayFrame(r);
        heightDiff = heightView - r.bottom;

        if (heightDiff > (heightView * 0.15)) {
            // el teclado está visible, lo ocultamos
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * The constructor shows the progress dialog, and sendInformation runs verificarLLanta on a
     * one-shot executor, then posts the result to the main looper.
     */
    private class executeThreadVerificaLlanta {

        public executeThreadVerificaLlanta(){
            myProgessDialog.show();
            // Made non-cancelable so the user cannot dismiss it while the request is running; only
            // onPostExecuteWork closes it.
            myProgessDialog.setCancelable(false);
            myProgessDialog.setCanceledOnTouchOutside(false);
        }

        public void sendInformation(String... strings){
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    final String datos = doInBackgroundWork();
                    // onPostExecuteWork updates views, so it has to run on the main thread, which
                    // is why the result is posted here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(datos);
                        }
                    });

                }
            });
            // Shutting down after submitting lets the single task finish and then releases the
            // thread.
            executorService.shutdown();

        }

        public String doInBackgroundWork() {
            return verificarLLanta();
        }

        public void onPostExecuteWork(String item) {

            myProgessDialog.dismiss();
            // Only ST_EXITO "S" is a quote the server registered and mailed; anything else is an
            // error, and the form stays open.
            if (!"S".equals(item)) {
                Toast.makeText(VerificaLlantasFragment.this, "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();
                return;
            }

            // Reached only for S. It builds the confirmation dialog from the finaliza layout, then
            // sizes it to full width and centers it before showing.
            final Dialog dialog = new Dialog(VerificaLlantasFragment.this);
            //Controlamos que no se muestre el titulo del cuadro de dialogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.nortavel_actionsheet_finaliza);
            TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
            TextView txtPregunta = (TextView) dialog.findViewById(R.id.txtPregunta);
            Button btnSi = (Button) dialog.findViewById(R.id.btnSi);
            txtTitulo.setText("Cotización Generada");
            txtPregunta.setText("Se ha mandado un mensaje a tu correo con la información de tus llantas");
            btnSi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // After a registered quote, OK closes the form as well as the dialog.
                    mActivity.finish();
                }
            });
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.show();
        }
    }
}
