/*
 * Screen for adding a vehicle. It checks the entered brand, model, year, plates and reference,
 * takes the hologram value from the radio buttons, then sends everything to the AgregarAuto web
 * service and reports the answer. A five-character plate first goes through a confirmation sheet,
 * while longer plates are sent at once. Each request object shows the shared progressDialog when
 * created, does the network call and parsing on a worker thread, and handles the answer on the
 * main thread. On success, the stored car counter goes up by one before the screen closes. The
 * isLogin extra decides whether leaving goes back normally or opens AutosFragment.
 */
package mx.nortavel.frame;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class AutosAgregarFragment extends AppCompatActivity implements View.OnClickListener {

    EditText otxtRef, otxtModelo, otxtAnio, otxtPlacas, otxtMarca;
    RadioButton orb00, orb0, orb1, orb2;
    Button obtnAgregar;
    /**
     * holograma starts as a single space and keeps its last value when no radio button is checked.
     * isLogin decides, in onBackPressed and onOptionsItemSelected, whether leaving opens
     * AutosFragment.
     */
    String holograma = " ", isLogin="";
    /**
     * Shared by both request classes and rewritten at the start of every request.
     */
    static String URL = "";
    /**
     * Created in onCreate and shown by the request constructors. Touch and back cannot dismiss it,
     * so only onPostExecuteWork closes it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nortavel_fragment_autosagregar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View view = getSupportActionBar().getCustomView();

        TextView otitle = (TextView) view.findViewById(R.id.BarTitle);
        otitle.setText("Agregar Auto");

        try {
            // A missing "isLogin" key gives "N". If the intent has no extras at all, getExtras()
            // returns null, the exception is swallowed and isLogin stays empty, which also counts
            // as not "S".
            isLogin = getIntent().getExtras().containsKey("isLogin") ? getIntent().getStringExtra("isLogin") : "N";
        } catch (Exception e) {

        }

        otxtMarca = (EditText) findViewById(R.id.txtMarca);
        otxtModelo = (EditText) findViewById(R.id.txtModelo);
        otxtAnio = (EditText) findViewById(R.id.txtAnio);
        otxtPlacas = (EditText) findViewById(R.id.txtPlacas);
        otxtRef = (EditText) findViewById(R.id.txtRef);
        orb00 = (RadioButton) findViewById(R.id.rdb00);
        orb0 = (RadioButton) findViewById(R.id.rdb0);
        orb1 = (RadioButton) findViewById(R.id.rdb1);
        orb2 = (RadioButton) findViewById(R.id.rdb2);
        obtnAgregar = (Button) findViewById(R.id.btnAgregar);
        // Letters typed into the plate field are forced to upper case.
        otxtPlacas.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        obtnAgregar.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Espere por favor, Procesando...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        // When isLogin is "S", this screen is replaced by AutosFragment with no animation instead
        // of returning to the previous screen.
        if (isLogin.trim().equalsIgnoreCase("S")) {
            finish();
            Intent i = new Intent(this, AutosFragment.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same rule as onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            if (isLogin.trim().equalsIgnoreCase("S")) {
                finish();
                Intent i = new Intent(this, AutosFragment.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAgregar) {
            // The checks run in a fixed order and stop at the first failure, marking and focusing
            // that field. The radio buttons sit in the same else-if chain, so holograma changes
            // only after every field passes, and only the first checked button counts.
            if (otxtMarca.getText().toString().trim().equals("")) {
                otxtMarca.setError("Capture la Marca");
                otxtMarca.requestFocus();
                return;
            } else if (otxtModelo.getText().toString().trim().equals("")) {
                otxtModelo.setError("Capture el Modelo");
                otxtModelo.requestFocus();
                return;
            } else if (otxtAnio.getText().toString().trim().equals("")) {
                otxtAnio.setError("Capture el Año");
                otxtAnio.requestFocus();
                return;
            } else if (otxtPlacas.getText().toString().trim().equals("")) {
                otxtPlacas.setError("Capture la Placa");
                otxtPlacas.requestFocus();
                return;
            } else if (otxtPlacas.getText().toString().trim().length() < 5) {
                otxtPlacas.setError("Placa No Válida");
                otxtPlacas.requestFocus();
                return;
            } else if (otxtRef.getText().toString().trim().equals("")) {
                otxtRef.setError("Capture la Referencia");
                otxtRef.requestFocus();
                return;
            } else if (orb00.isChecked()) {
                holograma = "00";
            } else if (orb0.isChecked()) {
                holograma = "0";
            } else if (orb1.isChecked()) {
                holograma = "1";
            } else if (orb2.isChecked()) {
                holograma = "2";
            }

            OcultaTeclado();


            // The trimmed length picks the path: "ABC12" (5 characters) opens the confirmation
            // sheet, while "ABC123" (6) is sent straight away.
            int sTotalPlacas = otxtPlacas.getText().toString().trim().length();
            if (sTotalPlacas == 5) {
                LayerPlacasDiscapacitados(v);
            } else if (sTotalPlacas >= 6) {
                executeRegistraAuto contacto = new executeRegistraAuto();
                contacto.sendInformation();
            }
        }
    }

    public void LayerPlacasDiscapacitados(View v) {
        try {
            // Confirming starts executeRegistraAutoDiscapacitado. Cancelling only closes the
            // sheet, and the form keeps its values.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.nortavel_actionsheet_confirma);
            TextView otitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
            TextView odescripcion = (TextView) dialog.findViewById(R.id.txtPregunta);
            Button oconfirmar = (Button) dialog.findViewById(R.id.btnSi);
            Button ocancelar = (Button) dialog.findViewById(R.id.btnNo);
            otitulo.setText("Continuar");
            odescripcion.setText("Las placas que ha ingresado son de discapacidad, ¿Está seguro de continuar?");
            ocancelar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            oconfirmar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OcultaTeclado();
                    dialog.dismiss();
                    executeRegistraAutoDiscapacitado contacto = new executeRegistraAutoDiscapacitado();
                    contacto.sendInformation();
                }
            });

            // The animation, full width and bottom gravity are set on the window before show(), so
            // the sheet appears with them.
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();

        } catch (Exception e) {
            // Any failure while building the sheet is shown as a long toast, and no request is
            // sent.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Estimates whether the soft keyboard is open from the window's visible frame. With a root
     * height of 2000 px and r.bottom at 1200, keypadHeight is 800, above the 300 px threshold
     * (15%), so the keyboard is toggled closed. With r.bottom at 1950, the 50 px gap is ignored.
     * toggleSoftInput flips the current state, so it is called only when the keyboard is judged
     * open.
     */
    private void OcultaTeclado() {
        Rect r = new Rect();
        getSupportActionBar().getCustomView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getSupportActionBar().getCustomView().getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough
            // to determine keypad height.
            // keyboard is opened
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    /**
     * Runs one registration request. The constructor shows progressDialog, sendInformation does
     * the work off the main thread, and onPostExecuteWork closes the dialog and acts on the
     * answer.
     */
    private class executeRegistraAuto {

        /**
         * Written on the worker thread by doInBackgroundWork and read on the main thread in
         * onPostExecuteWork, after the handler post.
         */
        String sError = "";

        public executeRegistraAuto() {
            progressDialog.show();
        }

        public void sendInformation(String... params) {
            // Each request gets a new single-thread executor. Calling shutdown right after execute
            // still lets the queued task finish, and then the thread ends.
            ExecutorService mExecutor = Executors.newSingleThreadExecutor();
            // Posting to a handler on the main looper lets onPostExecuteWork touch views and show
            // toasts.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String result = doInBackgroundWork();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            mExecutor.shutdown();
        }

        public String doInBackgroundWork() {
            String resultado;
            try {
                URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/AgregarAuto?xmlparam=<root><accion>I</accion>";
                // User input is XML-escaped so it cannot alter the request document
                String xmlParams = "<ID_EMAIL>" + nortaVelVariables.usuario + "</ID_EMAIL>" +
                        "<ID_PLACAS>" + TextUtils.htmlEncode(otxtPlacas.getText().toString().trim()) + "</ID_PLACAS>" +
                        "<ID_MARCA>" + TextUtils.htmlEncode(otxtMarca.getText().toString().trim()) + "</ID_MARCA>" +
                        "<NB_MODELO>" + TextUtils.htmlEncode(otxtModelo.getText().toString().trim()) + "</NB_MODELO>" +
                        "<NU_ANIO>" + TextUtils.htmlEncode(otxtAnio.getText().toString().trim()) + "</NU_ANIO>" +
                        "<NB_REFERENCIA>" + TextUtils.htmlEncode(otxtRef.getText().toString().trim()) + "</NB_REFERENCIA>" +
                        "<NU_HOLOGRAMA>" + holograma + "</NU_HOLOGRAMA></root>";
                // Only the part built here is percent-encoded with Uri.encode before it is
                // appended to URL.
                String xmlFormatted = Uri.encode(xmlParams);
                String ulr_real = URL + xmlFormatted;

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(ulr_real);
                Document doc = parser.getDomElement(xml);
                // The answer is read from the first REGISTRA_AUTO element: ST_EXITO holds the
                // status and NB_ERROR holds the message for a rejection.
                NodeList nl = doc.getElementsByTagName("REGISTRA_AUTO");

                Element e = (Element) nl.item(0);

                resultado = parser.getValue(e, "ST_EXITO");
                sError = parser.getValue(e, "NB_ERROR");
                // A successful insert sets nortaVelVariables.isUpdate and raises the stored car
                // count. This happens on the worker thread, before the result reaches the main
                // thread.
                if (resultado.equals("S")) {
                    nortaVelVariables.isUpdate = "S";
                    loadCountCars();
                }
            } catch (Exception e) {
                // Any failure, from the network to a missing element, becomes "EX", which
                // onPostExecuteWork treats as a generic error.
                resultado = "EX";
            }
            return resultado;
        }

        public void onPostExecuteWork(String result) {
            progressDialog.dismiss();
            // "S" shows a success toast and closes the screen. "N" shows the server's message and,
            // when it is exactly "Placa no válida", also marks the plate field. Any other value,
            // "EX" included, gets the generic error toast.
            if (result.trim().equals("S")) {
                Toast.makeText(AutosAgregarFragment.this, "Se ha registrado correctamente el auto.", Toast.LENGTH_SHORT).show();
                finish();
            } else if (result.trim().equals("N")) {
                Toast.makeText(AutosAgregarFragment.this, sError, Toast.LENGTH_SHORT).show();
                if (sError.equals("Placa no válida")) {
                    otxtPlacas.setError("Placa No Válida");
                    otxtPlacas.requestFocus();
                }
            } else {
                Toast.makeText(AutosAgregarFragment.this, "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses the same request, parsing and result handling as executeRegistraAuto, with the same
     * fields and hologram. It is started only from the confirm button of the five-character plate
     * sheet.
     */
    private class executeRegistraAutoDiscapacitado {

        String sError = "";

        public executeRegistraAutoDiscapacitado() {
            progressDialog.show();
        }

        public void sendInformation(String... params) {
            ExecutorService mExecutor = Executors.newSingleThreadExecutor();
            Handler mHandler = new Handler(Looper.getMainLooper());
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String result = doInBackgroundWork();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            mExecutor.shutdown();
        }

        public String doInBackgroundWork() {
            String resultado;
            try {
                // Like executeRegistraAuto, this rewrites the shared URL before building the
                // request.
                URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/AgregarAuto?xmlparam=<root><accion>I</accion>";
                // User input is XML-escaped so it cannot alter the request document
                String xmlParams = "<ID_EMAIL>" + nortaVelVariables.usuario + "</ID_EMAIL>" +
                        "<ID_PLACAS>" + TextUtils.htmlEncode(otxtPlacas.getText().toString().trim()) + "</ID_PLACAS>" +
                        "<ID_MARCA>" + TextUtils.htmlEncode(otxtMarca.getText().toString().trim()) + "</ID_MARCA>" +
                        "<NB_MODELO>" + TextUtils.htmlEncode(otxtModelo.getText().toString().trim()) + "</NB_MODELO>" +
                        "<NU_ANIO>" + TextUtils.htmlEncode(otxtAnio.getText().toString().trim()) + "</NU_ANIO>" +
                        "<NB_REFERENCIA>" + TextUtils.htmlEncode(otxtRef.getText().toString().trim()) + "</NB_REFERENCIA>" +
                        "<NU_HOLOGRAMA>" + holograma + "</NU_HOLOGRAMA></root>";
                String xmlFormatted = Uri.encode(xmlParams);
                String ulr_real = URL + xmlFormatted;

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(ulr_real);
                Document doc = parser.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("REGISTRA_AUTO");

                Element e = (Element) nl.item(0);

                resultado = parser.getValue(e, "ST_EXITO");
                sError = parser.getValue(e, "NB_ERROR");
                if (resultado.equals("S")) {
                    nortaVelVariables.isUpdate = "S";
                    loadCountCars();
                }
            } catch (Exception e) {
                resultado = "EX";
            }
            return resultado;
        }

        public void onPostExecuteWork(String result) {
            progressDialog.dismiss();
            if (result.trim().equals("S")) {
                Toast.makeText(AutosAgregarFragment.this, "Se ha registrado correctamente el auto.", Toast.LENGTH_SHORT).show();
                finish();
            } else if (result.trim().equals("N")) {
                Toast.makeText(AutosAgregarFragment.this, sError, Toast.LENGTH_SHORT).show();
                if (sError.equals("Placa no válida")) {
                    otxtPlacas.setError("Placa No Válida");
                    otxtPlacas.requestFocus();
                }
            } else {
                Toast.makeText(AutosAgregarFragment.this, "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Adds one to the car count, which is held as a string: "3" becomes "4". If the value is not a
     * number, the stack trace is printed and the old value is still saved.
     */
    private void loadCountCars() {
        try {
            nortaVelVariables.nuAutos = String.valueOf(Integer.parseInt(nortaVelVariables.nuAutos) + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GuardaContadorAutos();
    }

    /**
     * Writes the count under "NU_AUTOS" in the "loginVerifica" preferences. apply() updates the
     * in-memory copy at once and writes to disk in the background.
     */
    private void GuardaContadorAutos() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("loginVerifica",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor Obj_editor = preferences.edit();
        Obj_editor.putString("NU_AUTOS", nortaVelVariables.nuAutos);
        Obj_editor.apply();
    }
}
