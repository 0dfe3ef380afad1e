/*
 * Lets the user edit one saved car. onCreate builds the form and fills it by parsing the delimited
 * record in nortaVelVariables.placa. Pressing Aceptar checks the text fields, records the chosen
 * hologram and starts executeActualizaAuto. That helper shows a progress dialog, calls the
 * AgregarAuto web method on a worker thread and hands the reply code back to the main thread. On
 * success the screen sets nortaVelVariables.isUpdate to "S" and closes; the plate field is
 * disabled, so the update carries the plate that was loaded.
 */
package mx.nortavel.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen for editing one car. The fields are prefilled from nortaVelVariables.placa, and the
 * changes are sent to the AgregarAuto web method with accion M.
 */
public class AutosEditarFragment extends AppCompatActivity implements View.OnClickListener
{
    Button obtnAceptar;

    EditText otxtMarca;
    EditText otxtModelo;
    EditText otxtAnio;
    EditText otxtPlacas;
    EditText otxtRef;
    RadioButton orb00;
    RadioButton orb0;
    RadioButton orb1;
    RadioButton orb2;
    ProgressDialog progressDialog;

    /**
     * Hologram code sent in NU_HOLOGRAMA. It is set from the radio buttons only when a save passes
     * validation, so if no button is checked it keeps the value of an earlier attempt, starting as
     * a single space.
     */
    String holograma =" ";
    /**
     * Request prefix, rebuilt on every save; being static, it is shared by all instances of this
     * screen.
     */
    static String URL="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_autoseditar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textTitle = getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
        textTitle.setText("Editar Auto");

        otxtMarca = (EditText) findViewById(R.id.txtMarca);
        otxtAnio = (EditText) findViewById(R.id.txtAnio);
        otxtModelo = (EditText) findViewById(R.id.txtModelo);
        otxtPlacas = (EditText) findViewById(R.id.txtPlacas);
        otxtRef = (EditText) findViewById(R.id.txtRef);
        orb00 = (RadioButton) findViewById(R.id.rdb00);
        orb0 = (RadioButton) findViewById(R.id.rdb0);
        orb1 = (RadioButton) findViewById(R.id.rdb1);
        orb2 = (RadioButton) findViewById(R.id.rdb2);
        obtnAceptar = (Button) findViewById(R.id.btnAceptar);
        obtnAceptar.setOnClickListener(this);

        // Made non-cancelable so the user cannot dismiss it while the request runs; only
        // onPostExecuteWork dismisses it.
        this.progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Espere por favor, Procesando...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Runs after every view is bound, because the parser writes straight into the fields and
        // radio buttons.
        CagarAutosEditar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Fields are checked in screen order, and only the first blank one (after trimming) gets
        // an error and focus, so one press reports a single problem; nothing is sent until all
        // five are filled.
        if(view.getId()==R.id.btnAceptar){
            if (otxtMarca.getText().toString().trim().equals("")) {
                otxtMarca.setError("Capture la Marca");
                otxtMarca.requestFocus();
            }else if (otxtModelo.getText().toString().trim().equals("")) {
                otxtModelo.setError("Capture el Modelo");
                otxtModelo.requestFocus();
            }else if (otxtAnio.getText().toString().trim().equals("")) {
                otxtAnio.setError("Capture el Año");
                otxtAnio.requestFocus();
            }else if (otxtPlacas.getText().toString().trim().equals("")) {
                otxtPlacas.setError("Capture la Placa");
                otxtPlacas.requestFocus();
            }else if (otxtRef.getText().toString().trim().equals("")) {
                otxtRef.setError("Capture la Referencia");
                otxtRef.requestFocus();
            }else{

                if(orb00.isChecked())
                    holograma= "00";
                else if(orb0.isChecked())
                    holograma= "0";
                else if(orb1.isChecked())
                    holograma= "1";
                else if(orb2.isChecked())
                    holograma= "2";

                /** Se oculta el teclado Virtual. */
                OcultaTeclado();

                // The constructor shows the progress dialog before sendInformation hands the work
                // to a background thread.
                new executeActualizaAuto().sendInformation();
            }
        }
    }

    private void CagarAutosEditar()
    {
        try {
            // placa is read as year/plate!model¡brand¿reference:hologram|, each field lying
            // between the last occurrence of its opening delimiter and the first of its closing
            // one. For "2015/ABC1!M2¡B3¿R4:0|" this gives year 2015, plate ABC1, model M2, brand
            // B3, reference R4 and hologram 0. If a closing delimiter is missing, substring throws
            // before any setText, the catch swallows it, no field is filled and placa is not
            // cleared.
            String obtenerDato = nortaVelVariables.placa;
            String varPlacas = obtenerDato.substring(obtenerDato.lastIndexOf("/")+1,obtenerDato.indexOf("!"));
            String varModelo = obtenerDato.substring(obtenerDato.lastIndexOf("!")+1,obtenerDato.indexOf("¡"));
            String varMarca = obtenerDato.substring(obtenerDato.lastIndexOf("¡")+1,obtenerDato.indexOf("¿"));
            String varReferencia = obtenerDato.substring(obtenerDato.lastIndexOf("¿")+1,obtenerDato.indexOf(":"));
            String varHolograma = obtenerDato.substring(obtenerDato.lastIndexOf(":")+1,obtenerDato.indexOf("|"));
            otxtMarca.setText(varMarca);
            otxtModelo.setText(varModelo);
            otxtAnio.setText(obtenerDato.substring(0,obtenerDato.indexOf("/")));
            otxtPlacas.setText(varPlacas);
            otxtRef.setText(varReferencia);
            // The plate is the record key sent back in ID_PLACAS, so it is shown but cannot be
            // edited.
            otxtPlacas.setEnabled(false);
            // A code other than 00, 0, 1 or 2 leaves every radio button unchecked.
            switch (varHolograma)
            {
                case "00":
                    orb00.setChecked(true);
                    break;
                case "0":
                    orb0.setChecked(true);
                    break;
                case "1":
                    orb1.setChecked(true);
                    break;
                case "2":
                    orb2.setChecked(true);
                    break;
            }

            // Reached only after a successful parse, so the shared record is consumed once.
            nortaVelVariables.placa ="";

        } catch (Exception e) {
        }
    }

    /** Escapa los caracteres especiales de XML en el texto capturado. */
    private String escapeXml(String texto) {
        // "&" must be replaced first. Otherwise the entities added afterwards get escaped again,
        // e.g. "<" would end as "&amp;lt;" instead of "&lt;".
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Works like an async task: the constructor runs on the main thread, doInBackgroundWork on a
     * single worker thread, and onPostExecuteWork back on the main looper through a Handler.
     */
    private class executeActualizaAuto {

        public executeActualizaAuto()
        {
            progressDialog.show();
        }


        public void sendInformation(String... strings) {
            // A new single-thread executor for each save. Calling shutdown right after execute
            // still lets the queued task run to completion, after which the thread ends.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    String result = doInBackgroundWork();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            executorService.shutdown();
        }
        public String doInBackgroundWork()
        {
            // "EX" stays the result when any step throws, and onPostExecuteWork reports it as a
            // processing error.
            String result = "EX";
            try {
                String ip = nortaVelVariables.direccionIpWS;
                // Only the tail built below passes through Uri.encode; this prefix, with the host,
                // path and opening root and accion elements, is appended as it stands.
                URL = ip+"/WS_verificacion.asmx/AgregarAuto?xmlparam=<root><accion>M</accion>";
                // Typed text is XML-escaped before the URI encoding, so a value such as A&B
                // reaches the service as A&amp;B inside its element; holograma and usuario are
                // inserted without escaping.
                String ServicioMetodo = "<ID_EMAIL>" + nortaVelVariables.usuario + "</ID_EMAIL><ID_PLACAS>"+ escapeXml(otxtPlacas.getText().toString().trim()) + "</ID_PLACAS>" +
                        "<ID_MARCA>" + escapeXml(otxtMarca.getText().toString().trim()) + "</ID_MARCA><NB_MODELO>" + escapeXml(otxtModelo.getText().toString().trim()) + "</NB_MODELO>"+
                        "<NU_ANIO>" + escapeXml(otxtAnio.getText().toString().trim()) + "</NU_ANIO>"+
                        "<NB_REFERENCIA>" + escapeXml(otxtRef.getText().toString().trim()) + "</NB_REFERENCIA><NU_HOLOGRAMA>"+ holograma +"</NU_HOLOGRAMA>"+
                        "</root>";
                String urlcomplete = URL + Uri.encode(ServicioMetodo);
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(urlcomplete);
                Document doc = parser.getDomElement(xml);
                // The reply code is the ST_EXITO value of the first REGISTRA_AUTO element in the
                // response.
                NodeList nl = doc.getElementsByTagName("REGISTRA_AUTO");
                Element e = (Element) nl.item(0);
                result = parser.getValue(e, "ST_EXITO");
            } catch (Exception ex) {
            }
            return result;
        }
        public void onPostExecuteWork(String result) {
            progressDialog.dismiss();
            if (result.trim().equals("S")) {
                Toast.makeText(AutosEditarFragment.this, "Se modifico el auto correctamente.", Toast.LENGTH_SHORT).show();
                // The shared flag tells whatever screen comes back into view that a car was
                // changed.
                nortaVelVariables.isUpdate = "S";
                finish();
            } else if (result.trim().equals("N")) {
                Toast.makeText(AutosEditarFragment.this, "Ha ocurrido un error.", Toast.LENGTH_SHORT).show();
            } else {
                // Any other reply, including the "EX" fallback, gets the longer message.
                Toast.makeText(AutosEditarFragment.this, "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void OcultaTeclado() {
        Rect r = new Rect();
        getSupportActionBar().getCustomView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getSupportActionBar().getCustomView().getRootView().getHeight();
        // The gap between the root view height and the bottom of the visible frame is taken as the
        // keyboard height. With a 2000 px screen and a visible bottom at 1200, the gap is 800,
        // above the 300 threshold, so the keyboard counts as open.
        int keypadHeight = screenHeight - r.bottom;
        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
            // keyboard is opened
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // toggleSoftInput would also open a closed keyboard, so it is called only when the
            // height check says the keyboard is showing.
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }
}
