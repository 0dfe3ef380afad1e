/*
 * Registers a new account. The button click checks the email and password fields, then a worker
 * thread sends a RegistraUsuario request and reads ST_EXISTE from the first EXISTE element. On "S"
 * it links a push registration id to the account and writes the profile into the "loginVerifica"
 * preferences. That id is either a cached one from the "SesionFragment" preferences that still
 * matches the app version and has not expired, or a fresh Firebase Messaging token. The result
 * goes back to the main thread, which dismisses the progress dialog and either opens
 * AutosAgregarFragment or shows a toast. Requests and user data pass through the static URL field
 * and nortaVelVariables.
 */
package mx.nortavel.frame;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CreaCuentaFragment extends AppCompatActivity implements View.OnClickListener {

    private Button Registro;
    private EditText otxtEmail;
    private EditText otxtPassword;
    private EditText otxtConfirma;

    private static final String TAG = "Informacion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_USER = "user";
    private static final String PROPERTY_EXPIRATION_TIME =
            "onServerExpirationTimeMs";
    /**
     * 1000L makes the product a long: 1000 * 3600 * 24 * 30 = 2,592,000,000 ms (30 days), which is
     * above the int maximum of 2,147,483,647, so int arithmetic would overflow.
     */
    private static final long EXPIRATION_TIME_MS = 1000L * 3600 * 24 * 30;

    /**
     * Shared by registroServidorOnclick and doInBackgroundWork, and overwritten with a full
     * endpoint prefix before each request.
     */
    static String URL = "";
    /**
     * Not cancelable, so the user cannot dismiss it while a request runs; executeCreaCuenta shows
     * it in its constructor and dismisses it in onPostExecuteWork.
     */
    ProgressDialog progressDialog;
    /**
     * The application context is what the worker threads use for preferences and package info.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_creacuenta);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // OcultaTeclado measures the screen through this custom view, so it must be set before any
        // click is handled.
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView BarTitle = getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
        BarTitle.setText("Crea cuenta nueva");

        Registro=(Button)findViewById(R.id.btnRegistro);
        otxtEmail =(EditText) findViewById(R.id.txtEmail);
        otxtPassword=(EditText)findViewById(R.id.txtPassword);
        otxtConfirma=(EditText)findViewById(R.id.txtConfirma);
        Registro.setOnClickListener(this);

        context = getApplicationContext();

        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Espere por favor, Procesando...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog .setCancelable(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {

        // The checks run in order and the first failure marks its field and returns, so at most
        // one error shows at a time and no request is sent until all pass.
        if (v.getId()==R.id.btnRegistro){

            if(otxtEmail.getText().toString().trim().equals("")){
                otxtEmail.setError("Capture el Email");
                otxtEmail.requestFocus();
                return;
            }
            if(!validEmail(otxtEmail.getText().toString().trim())){
                otxtEmail.setError("Email inválido, favor de verificar.");
                otxtEmail.requestFocus();
                return;
            }

            if(otxtPassword.getText().toString().trim().equals("")){
                otxtPassword.setError("Capture el Password");
                otxtPassword.requestFocus();
                return;
            }
            if(otxtConfirma.getText().toString().trim().equals("")){
                otxtConfirma.setError("Confirme su Password");
                otxtConfirma.requestFocus();
                return;
            }
            // Both sides are trimmed before comparing, so "abc " and "abc" count as a match.
            if(!otxtPassword.getText().toString().trim().equals(otxtConfirma.getText().toString().trim())){
                otxtPassword.setError("El password capturado no coincide");
                otxtPassword.requestFocus();
                return;
            }

            // Constructing executeCreaCuenta shows the progress dialog before the background work
            // is queued.
            OcultaTeclado();
            new executeCreaCuenta().sendInformation();


        }
    }

    private boolean validEmail(String vemail) {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(vemail).matches();
    }

    /**
     * Returns "" when no id is stored, when it was stored under another app version, or when it
     * has expired. Otherwise it also sets nortaVelVariables.usuario to the stored user and returns
     * the id. An id saved with no expiry time reads -1, so it counts as expired.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("SesionFragment",
                MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.d(TAG, "Registro GCM no encontrado.");
            return "";
        }
        String user=prefs.getString(PROPERTY_USER, "user");
        // Integer.MIN_VALUE is the default so that a missing version entry reads as a mismatch
        // with the current version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        long expirationTime =
                prefs.getLong(PROPERTY_EXPIRATION_TIME, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm",
                Locale.getDefault());
        // java.sql.Date is used only to build the text for the log line.
        String expirationDate = sdf.format(new Date(expirationTime));
        Log.d(TAG, "Registro GCM encontrado (usuario=" + user +
                ", version=" + registeredVersion +
                ", expira=" + expirationDate + ")");
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.d(TAG, "Nueva versión de la aplicación.");
            return "";
        } else if (System.currentTimeMillis() > expirationTime) {
            Log.d(TAG, "Registro GCM expirado.");
            return "";
        } else {

            nortaVelVariables.usuario=user;
            return registrationId;
        }
    }
    /**
     * Stores what getRegistrationId later checks: the user, the id, the current version code, and
     * an expiry of now plus 30 days.
     */
    private void setRegistrationId(Context context, String usuario, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences("SesionFragment",
                MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_USER, usuario);
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        long expirationTime = System.currentTimeMillis() + EXPIRATION_TIME_MS;
        editor.putLong(PROPERTY_EXPIRATION_TIME, expirationTime);
        editor.apply();
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The long version code is narrowed to int to match the int kept in preferences.
            return (int) PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is turned into an unchecked exception, which ends whichever caller
            // is running it.
            throw new RuntimeException("Error al obtener versión: " + e);
        }
    }

    /**
     * Blocking network call, so it runs only on worker threads here. It returns true only when
     * ST_EXISTE is "S". Any exception, from the network, parsing or a missing EXISTE element, is
     * logged and returns false. nortaVelVariables.idReg gets the new id before the request, so it
     * keeps that id even when registration fails.
     */
    private boolean registroServidorOnclick(String usuario, String regId){
        try{
            nortaVelVariables.idReg=regId;
            URL = nortaVelVariables.direccionIpWS +"/WS_verificacion.asmx/ActualizaUsuarioRegID?xmlparam=<root><accion>R</accion>";
            // The email and id are HTML-escaped so they cannot break the XML. The whole fragment
            // is then URI-encoded at the call and appended after the unencoded prefix in URL.
            String xmlParam = "<ID_EMAIL>"+ TextUtils.htmlEncode(otxtEmail.getText().toString())
                    +"</ID_EMAIL><ID_REG>"+ TextUtils.htmlEncode(regId.trim())
                    +"</ID_REG><NB_PLATAFORMA>Android</NB_PLATAFORMA>"
                    +"<ID_APP>"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName+"</ID_APP></root>";

            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl(URL + Uri.encode(xmlParam));
            Document doc = parser.getDomElement(xml);
            NodeList nl = doc.getElementsByTagName("EXISTE");
            Element e = (Element) nl.item(0);
            String stExito = parser.getValue(e,"ST_EXISTE");
            if(stExito.equals("S")){
                Log.d(TAG, "Registrado en mi servidor.");
                nortaVelVariables.idReg=regId;
                return true;
            }else{
                Log.d(TAG, "Error registro en mi servidor 1:");
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error registro en mi servidor: " + ex.getCause() +" || "+ex.getMessage());

        }

        return false;
    }

    /**
     * Writes the current nortaVelVariables values into "loginVerifica", blanks the Facebook and
     * Gmail ids, then finishes this activity. On the token path it runs twice: first right after
     * the account is created, then again once the token is registered, so ID_REG ends up holding
     * the new id.
     */
    public void GuardaPerfilLocal(){
        SharedPreferences.Editor sharedPref = getApplicationContext().getSharedPreferences("loginVerifica" , Context.MODE_PRIVATE).edit();
        sharedPref.putString("ID_EMAIL", nortaVelVariables.usuario);
        sharedPref.putString("PRIMERA_VEZ", nortaVelVariables.primeraVez);
        sharedPref.putString("ID_FACEBOOK", "");
        sharedPref.putString("ID_GMAIL", "");
        sharedPref.putString("ID_REG", nortaVelVariables.idReg);
        sharedPref.apply();
        finish();
    }

    private void OcultaTeclado() {
        Rect r = new Rect();
        getSupportActionBar().getCustomView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getSupportActionBar().getCustomView().getRootView().getHeight();
        // Example: a root height of 2000 px with a visible bottom of 1200 gives a difference of
        // 800, which is over 0.15 * 2000 = 300, so the keyboard is toggled.
        int heightDiff = screenHeight - (r.bottom);
        if (heightDiff > screenHeight * 0.15) { // if more than 15% of the screen, its probably a keyboard...
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }

    }

    /**
     * Runs one account-creation request: the constructor shows the dialog, sendInformation does
     * the work on a worker thread and then posts the result to the main looper.
     */
    private class executeCreaCuenta{

        public executeCreaCuenta (){
            progressDialog.show();
        }

        public void sendInformation(String... params) {
            ExecutorService service = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            service.execute(new Runnable() {
                @Override
                public void run() {

                    String dataIn = doInBackgroundWork();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(dataIn);
                        }
                    });

                }
            });
            // shutdown still lets the queued task run to the end, and the thread stops after it.
            service.shutdown();
        }

        /**
         * Returns the ST_EXISTE value, "" if the value is read as empty, or "EX" if anything
         * throws, including a failure in the token hand-off or the profile save that follows a
         * successful "S".
         */
        public String doInBackgroundWork() {
            String dataIn = "";

            try {
                URL = nortaVelVariables.direccionIpWS +"/WS_verificacion.asmx/RegistraUsuario?xmlparam=<root><accion>I</accion>";
                String xmlParam = "<ID_EMAIL>"+ TextUtils.htmlEncode(otxtEmail.getText().toString())
                        +"</ID_EMAIL><NB_PASSWORD>"+ TextUtils.htmlEncode(otxtPassword.getText().toString())
                        +"</NB_PASSWORD><NB_FUENTE>App</NB_FUENTE>"
                        +"<NB_PLATAFORMA>Android</NB_PLATAFORMA>"
                        +"<ID_APP>"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName+"</ID_APP></root>";

                XMLParser parser = new XMLParser();
                String xml = parser.postXmlToUrl(URL + Uri.encode(xmlParam));
                Document doc = parser.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("EXISTE");
                Element e = (Element) nl.item(0);
                dataIn = parser.getValue(e,"ST_EXISTE");
                if(dataIn.equals("S")){
                    // With a valid cached id, the server is updated on this same thread before the
                    // profile is saved. Without one, the token fetch is handed to its own executor
                    // and this method does not wait, so the first profile save uses whatever idReg
                    // holds at that moment.
                    String regId = getRegistrationId(context);
                    if (regId.equals("")) {
                        new executeThreadRegistroFCM().sendInformation(otxtEmail.getText().toString());

                    } else {
                        registroServidorOnclick(otxtEmail.getText().toString(), regId);

                    }

                    // Graba Datos en local.
                    nortaVelVariables.usuario = otxtEmail.getText().toString();
                    // These globals must be set before GuardaPerfilLocal, which writes them as
                    // they stand.
                    nortaVelVariables.primeraVez="N";
                    nortaVelVariables.idFB = "";
                    nortaVelVariables.idGMAIL = "";

                    GuardaPerfilLocal();


                }
            } catch (Exception ex) {
                dataIn = "EX";
            }
            return dataIn;
        }
        /**
         * Runs on the main thread. "S" opens AutosAgregarFragment with isLogin set to "S", "N"
         * means the email already exists, and anything else, including "" and "EX", shows the
         * generic error.
         */
        public void onPostExecuteWork(String result) {
            progressDialog.dismiss();
            if(result.trim().equals("S")){
                Intent activity = new Intent(CreaCuentaFragment.this, AutosAgregarFragment.class);
                activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.putExtra("isLogin", "S");
                startActivity(activity);
                Toast.makeText(CreaCuentaFragment.this, "Su registro ha sido exitoso.", Toast.LENGTH_LONG).show();
            }else if(result.trim().equals("N")){
                Toast.makeText(CreaCuentaFragment.this, "El email ya se encuentra registrado.", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(CreaCuentaFragment.this, "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Keeps its executor as a field, with no shutdown, because the token listener is registered on
     * it and runs after sendInformation has returned.
     */
    private class executeThreadRegistroFCM{
        // Also runs the token listener, which goes on to the server (network: not the main thread).
        ExecutorService service = Executors.newSingleThreadExecutor();

        public void sendInformation(String... params) {
            Handler handler = new Handler(Looper.getMainLooper());
            service.execute(new Runnable() {
                @Override
                public void run() {
                    // The email must be passed as the first argument; with none, params[0] throws
                    // on the worker thread.
                    String dataIn = doInBackgroundWorkOnPost(params[0]);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(dataIn);
                        }
                    });
                }
            });
        }

        /**
         * Returns "" at once. The real work happens later in the listener, and the try only covers
         * registering it, not the listener's body.
         */
        public String doInBackgroundWorkOnPost(final String email) {
            String msg = "";
            try {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(service, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On a failed token fetch nothing is sent or stored, so getRegistrationId
                        // will still find no id on the next run.
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "ERROR FCM:",task.getException());
                            return;
                        }

                        String regId = task.getResult();
                        Log.d(TAG, "Registrado en GCM: registration_id=" + regId);

                        // Blocking call made on this executor's thread, since the listener was
                        // given the executor rather than the main thread.
                        boolean registrado = registroServidorOnclick(email, regId);

                        if (registrado) {
                            setRegistrationId(context, email, regId);
                            // The profile was saved before the token came: save it with the token.
                            GuardaPerfilLocal();
                        }
                    }
                });
            } catch (Exception ex) {
                Log.d(TAG, "Error registro en GCM:" + ex.getMessage());
            }
            return msg;
        }

        /**
         * Empty: the result from doInBackgroundWorkOnPost is always "" and nothing follows on the
         * main thread.
         */
        public void onPostExecuteWork(String result) {

        }
    }


}
