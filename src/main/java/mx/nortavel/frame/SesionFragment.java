/*
 * Runs the sign-in screen, which logs a user in with email and password, through Facebook or
 * through Google, and also handles password recovery. Every path ends in a request to the web
 * service at nortaVelVariables.direccionIpWS, made off the main thread, whose XML reply carries an
 * EXISTE element with ST_EXISTE and sometimes NU_AUTOS or NB_FUENTE. Each background task follows
 * the same pattern: its constructor shows the shared ProgressDialog, a single-thread executor does
 * the network work, and a main-looper Handler hands the result to onPostExecuteWork, which
 * dismisses the dialog and shows a toast or opens HomeFragment. After a successful login, a
 * Firebase Messaging token is reused from local preferences or fetched again, then sent to the
 * server. The session values live in the static fields of nortaVelVariables, and GuardaPerfilLocal
 * copies them into the "loginVerifica" preferences.
 */
package mx.nortavel.frame;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.messaging.FirebaseMessaging;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.nortaVelVariables;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SesionFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "Informacion";

    /**
     * Holds the email for every request in this class, including the social flows, where the
     * Facebook and Google callbacks write the account's email into it before the request is built.
     */
    private EditText otxtUser;
    private EditText otxtPassword;
    /**
     * Created in onCreateView and shown by the constructors of the login, recovery and
     * registration tasks, so those tasks must not be constructed before onCreateView has run; the
     * FCM task never touches it.
     */
    ProgressDialog progressDialog;
    /**
     * Application context, set in onCreateView and read later from background threads for package
     * info and preferences, so it doesn't depend on the activity still being attached.
     */
    Context context;
    /**
     * Static and shared by every request builder here: each one assigns it just before building
     * its own url, so its value is whatever the latest request wrote.
     */
    static String URL = "";
    View rootView;

    /**
     * Keys inside the preferences file named after this class's simple name ("SesionFragment"),
     * which caches the messaging registration id and the data used to decide whether it is stale.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_USER = "user";
    private static final String PROPERTY_EXPIRATION_TIME = "onServerExpirationTimeMs";
    /**
     * Thirty days in milliseconds: 1000 × 3600 × 24 × 30 = 2,592,000,000, which exceeds
     * Integer.MAX_VALUE (2,147,483,647), so the long literal 1000L keeps the product from
     * overflowing int arithmetic.
     */
    private static final long EXPIRATION_TIME_MS = 1000L * 3600 * 24 * 30;

    // Inicio de sesión con Google
    CredentialManager credentialManager;
    /**
     * Long-lived background thread for the fragment: the Google credential callbacks run on it,
     * and so does the FCM token listener, which calls the server synchronously.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts work from the executor back onto the main thread, so the Google sign-in callbacks can
     * touch views and show toasts.
     */
    final  Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single signal is created once and passed to every Google sign-in request; its listener is
     * set in initializeGoogleSigIn.
     */
    CancellationSignal cancellationSignal = new CancellationSignal();
    GetSignInWithGoogleOption signInWithGoogleOption;
    /**
     * Built once in initializeGoogleSigIn and reused on every tap of the Google button.
     */
    GetCredentialRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is assigned here before OcultaTeclado runs, because that method measures
        // rootView.
        rootView = inflater.inflate(R.layout.nortavel_fragment_sesion, container, false);

        Button btnCrearCuenta = (Button) rootView.findViewById(R.id.btnCreaCuenta);
        Button btnIniciaSesion = (Button) rootView.findViewById(R.id.btniniciarsesion);
        Button btnOlvidasteContrasena = (Button) rootView.findViewById(R.id.btnolvidastecontrasea);
        LoginButton loginButtonFB = (LoginButton) rootView.findViewById(R.id.login_button);
        LinearLayout olayoutLoginGoogle = (LinearLayout) rootView.findViewById(R.id.olayoutLogInGoogle);

        otxtUser = (EditText) rootView.findViewById(R.id.txtUser);
        otxtPassword = (EditText) rootView.findViewById(R.id.txtPassword);

        // Asks Facebook for the email permission so the Graph request in onSuccess can read the
        // "email" field.
        loginButtonFB.setPermissions(Arrays.asList("email"));

        // Ocultar teclado
        OcultaTeclado();

        btnCrearCuenta.setOnClickListener(this);
        btnIniciaSesion.setOnClickListener(this);
        btnOlvidasteContrasena.setOnClickListener(this);
        olayoutLoginGoogle.setOnClickListener(this);

        // The stored context is taken from the hosting activity's application context.
        context = getActivity().getApplicationContext();

        // The dialog needs the activity's window. Because it can't be cancelled by touch or back,
        // only the dismiss calls in each task's onPostExecuteWork remove it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("");
        progressDialog.setMessage("Espere por favor, Procesando...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Resets the global car count to "0" each time the view is created; a successful login
        // later overwrites it with the server's NU_AUTOS.
        nortaVelVariables.nuAutos = "0";

        // Inicio de sesión con Facebook
        loginButtonFB.registerCallback(MainActivity.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Asks the Graph API for the logged-in user's profile using the token from the
                // login result; the fields are limited below to id and email.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {

                            // Reads the reply through response.getJSONObject(); if the account
                            // exposes no email, getString throws JSONException and the catch shows
                            // the error toast instead of registering.
                            otxtUser.setText(response.getJSONObject().getString("email"));
                            nortaVelVariables.usuario = response.getJSONObject().getString("email");
                            nortaVelVariables.idFB = response.getJSONObject().getString("id");
                            // Clears the Google value so the profile saved later reflects only the
                            // Facebook login.
                            nortaVelVariables.idGMAIL = "";
                            nortaVelVariables.primeraVez ="N";

                            // Passes the source name "FaceBook" and the Facebook user id as the
                            // two arguments that executeThreadRegistraUsuario reads as param[0]
                            // and param[1].
                            new executeThreadRegistraUsuario().sendInformation("FaceBook", nortaVelVariables.idFB);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getContext(), "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), "Inicio de sesion cancelado", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getContext(), "Credenciales no válidas", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        });

        // Incialización de inicio de sesión con Google
        initializeGoogleSigIn();

        return rootView;
    }


    @Override
    public void onClick(View view) {
        // The four checks below are separate ifs rather than an else chain, and at most one of
        // them matches a given view id.
        int id = view.getId();

        // Iniciar sesión
        if (id == R.id.btniniciarsesion) {
            // Both fields must be non-empty; the error is always shown on the email field, even
            // when only the password is missing.
            if (otxtUser.getText().toString().equals("") || otxtPassword.getText().toString().equals("")) {
                otxtUser.setError("Email y Password son obligatorios");
                otxtUser.requestFocus();
                return;
            }

            // The trimmed text is only used for this check; the requests send the untrimmed field
            // text.
            if (!validEmail(otxtUser.getText().toString().trim())) {
                otxtUser.setError("Email inválido, favor de verificar.");
                otxtUser.requestFocus();
                return;
            }

            OcultaTeclado();
            // Constructing the task shows the progress dialog; sendInformation then starts the
            // background request.
            new executeLogIn().sendInformation();

        }

        // Crear cuenta
        if (id == R.id.btnCreaCuenta) {
            Intent intent = new Intent(getActivity(), CreaCuentaFragment.class);
            // Starts the account-creation screen through an Intent with window animation turned
            // off.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

        // Recuperar la constraseña
        if (id == R.id.btnolvidastecontrasea) {
            // Only emptiness is checked here, not the email format.
            if (otxtUser.getText().toString().equals("")) {
                otxtUser.setError("Favor de Capturar su Email");
                otxtUser.requestFocus();
                return;
            }

            new executeOlvideContrasena().sendInformation();
        }

        // Sesión con Google
        if (id == R.id.olayoutLogInGoogle) {
            // Starts the Credential Manager flow; its result arrives in handleSignInResult.
            loadSignInGoogle();
        }
    }


    private boolean validEmail(String email) {
        // Uses the platform's built-in email regex, so the check is purely syntactic.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Makes user-supplied text fit inside the XML parameter sent to the server; null becomes an
     * empty element body.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return "";
        }
        // "&" must be replaced first: otherwise the "&" inside entities added later would be
        // escaped again, for example "<" would become "&amp;lt;" instead of "&lt;".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }


    private String getRegistrationId(Context context) {
        // Opens the cache file that setRegistrationId writes.
        final SharedPreferences prefs = context.getSharedPreferences(SesionFragment.class.getSimpleName(), Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        // No cached id means the caller must fetch a new token through executeThreadRegistroFCM.
        if (registrationId.length() == 0) {
            Log.d(TAG, "Registro GCM no encontrado.");
            return "";
        }

        String registeredUser = prefs.getString(PROPERTY_USER, "user");
        // Defaults for missing keys: an expiration of -1 is always earlier than the current time,
        // so a cache with no saved expiration is treated as expired below.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        long expirationTime = prefs.getLong(PROPERTY_EXPIRATION_TIME, -1);

        // Builds a readable expiration date only for the debug log.
        String expirationDate = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(expirationTime));

        Log.d(TAG, "Registro GCM encontrado (usuario=" + registeredUser+", version=" + registeredVersion + ", expira=" + expirationDate + ")");

        int currentVersion = getAppVersion(context);

        // A cached id is discarded after an app update, or when the thirty-day window has passed.
        // An empty string tells the caller to register again.
        if (registeredVersion != currentVersion) {
            Log.d(TAG, "Nueva versión de la aplicación.");
            return "";
        }
        else  if (System.currentTimeMillis() > expirationTime) {
            Log.d(TAG, "Registro GCM expirado.");
            return "";
        }
        else  {
            // As a side effect, a valid cache also restores the globally stored user from the
            // preferences.
            nortaVelVariables.usuario = registeredUser;
            return registrationId;
        }
    }

    private void setRegistrationId(Context context, String user, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(SesionFragment.class.getSimpleName(), Context.MODE_PRIVATE);
        // Stores the current version code so getRegistrationId can spot an app update later.
        int appVersion = getAppVersion(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_USER, user);
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // Example: saved at t = 1,000 ms, it expires at 1,000 + 2,592,000,000 = 2,592,001,000 ms.
        long expirationTime = System.currentTimeMillis() + EXPIRATION_TIME_MS;
        editor.putLong(PROPERTY_EXPIRATION_TIME, expirationTime);

        // apply() writes asynchronously, so the method returns before the file is on disk.
        editor.apply();
    }

    private static int getAppVersion(Context context)  {
        try {
            // PackageInfoCompat gives the long version code on every API level.
            long versionCode = PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            // The cast keeps only the low 32 bits of the long code, which is the value compared
            // with the stored int.
            return (int) versionCode;
        } catch (PackageManager.NameNotFoundException e)  {
            // Looking up the app's own package name is not expected to fail, so the checked
            // exception is wrapped rather than handled.
            throw new RuntimeException("Error al obtener versión: " + e);
        }
    }

    // Envia ID_REG al servidor
    private boolean registroServidorOnclick(String user, String regId) {
        // The global id is set before the request, so it holds regId even when the server rejects
        // it.
        nortaVelVariables.idReg = regId;

        try {

            // Only the part after this prefix goes through Uri.encode below. The prefix with its
            // accion element stays literal in the query string.
            URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/ActualizaUsuarioRegID?xmlparam=<root><accion>R</accion>";
            String parametros = "<ID_EMAIL>" + escapeXml(otxtUser.getText().toString()) + "</ID_EMAIL><ID_REG>" + escapeXml(regId.trim()) + "</ID_REG><NB_PLATAFORMA>Android</NB_PLATAFORMA><ID_APP>" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "</ID_APP></root>";
            String url = URL + Uri.encode(parametros);

            XMLParser parser = new XMLParser();
            // Sends this registration as a GET, while the login requests use postXmlToUrl.
            org.w3c.dom.Document xml = parser.getDomElement(parser.getXmlFromUrl(url));
            NodeList EXISTE = xml.getElementsByTagName("EXISTE");

            // Reads the first EXISTE element only. Any parse or lookup exception ends up in the
            // catch and returns false.
            Element node = (Element) EXISTE.item(0);

            String ST_EXISTE = parser.getValue(node, "ST_EXISTE");

            // Only "S" counts as accepted, and the callers store the id locally only when this
            // returns true.
            if (ST_EXISTE.equals("S")) {
                Log.d(TAG, "Registrado en mi servidor.");
                nortaVelVariables.idReg = regId;
                return true;
            } else {
                Log.d(TAG, "Error registro en mi servidor 1:");
            }

        } catch(Exception ex) {
            Log.d(TAG, "Error registro en mi servidor: " + ex.getCause() +" || " + ex.getMessage());
        }
        return false;
    }


    // Registra el usuario en el servicio web
    private String saveUser(String fuente, String idFuente) {
        // Stays "" if no exception occurs and the server sends an empty status. On any exception
        // it becomes "ER", which the registration task reports as a processing error.
        String ST_EXISTE = "";

        try {

            // The whole XML parameter is encoded here. The password element is sent empty, and the
            // source name and provider token or id identify the social account.
            URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/LoginUser?xmlparam=" + Uri.encode("<root><accion>I</accion><ID_EMAIL>" + escapeXml(otxtUser.getText().toString()) + "</ID_EMAIL><NB_PASSWORD></NB_PASSWORD><ID_TOKEN_FUENTE>" + escapeXml(idFuente) + "</ID_TOKEN_FUENTE><NB_FUENTE>" + escapeXml(fuente) + "</NB_FUENTE><NB_PLATAFORMA>Android</NB_PLATAFORMA><ID_APP>" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "</ID_APP></root>");

            XMLParser parser = new XMLParser();
            // Unlike registroServidorOnclick, this request is posted.
            org.w3c.dom.Document xml = parser.getDomElement(parser.postXmlToUrl(URL));
            NodeList EXISTE = xml.getElementsByTagName("EXISTE");

            Element node = (Element) EXISTE.item(0);

            ST_EXISTE   = parser.getValue(node, "ST_EXISTE");
            String NU_AUTOS = parser.getValue(node, "NU_AUTOS");

            // The status is trimmed only for this comparison. The untrimmed value is returned, and
            // onPostExecuteWork compares it exactly with "S".
            if (ST_EXISTE.trim().equals("S")) {
                // A cached, current id is re-sent to the server right away. Otherwise a new FCM
                // token is fetched asynchronously and the login doesn't wait for it.
                String regId = getRegistrationId(context);

                if (regId.equals("")) {
                    new executeThreadRegistroFCM().sendInformation(otxtUser.getText().toString());
                } else {
                    registroServidorOnclick(otxtUser.getText().toString(), regId);
                }

                nortaVelVariables.usuario = otxtUser.getText().toString();
                nortaVelVariables.nuAutos = NU_AUTOS;

                // Runs on the background thread and saves the globals set just above, plus the
                // provider fields the caller set before starting this task.
                GuardaPerfilLocal();
            }



        }catch(Exception ex) {
            ex.printStackTrace();
            // Any failure, including network, parse or a missing node, is reported to the UI as
            // "ER".
            ST_EXISTE = "ER";
        }

        return ST_EXISTE;
    }

    // Registro de FCM con firebase
    private class executeThreadRegistroFCM {
        /**
         * Reads only user[0], so callers must pass at least one argument.
         */
        public void sendInformation(String... user) {
            // A new executor is created per call, and shutdown() below lets the submitted task
            // finish before the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handlerFCM = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String result = doInBackgroundWorkOnPost(user[0]);
                    handlerFCM.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            executor.shutdown();
        }

        /**
         * Returns "" at once: the token arrives later through the listener, so the empty
         * onPostExecuteWork gets no result from the registration.
         */
        public String doInBackgroundWorkOnPost(String user) {

            try {

                // The listener goes on to the server: it runs on the fragment's executor, not the main thread.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(executor, new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                // A failed token fetch is only logged; nothing is cached and the
                                // server isn't told.
                                if (!task.isSuccessful()) {
                                    Log.d(TAG, "ERROR FCM:", task.getException());
                                    return;
                                }

                                // Obtener nuevoregistro FCM
                                String regId = task.getResult();

                                Log.d(TAG, "Registrado en GCM: registration_id=" + regId);

                                // Enviar al servidor y guardar el registro localmente
                                if (registroServidorOnclick(user, regId)) {
                                    setRegistrationId(context, user, regId);
                                }
                            }

                        });

            } catch (Exception ex) {
                Log.d(TAG, "Error registro en GCM:" + ex.getMessage());
            }
            return  "";
        }

        public void onPostExecuteWork(String result) {

        }

    }


    // Tarea para realizar login
    private class executeLogIn {
        /**
         * Shows the dialog at construction, so the task must be created on the main thread, as
         * onClick does.
         */
        public executeLogIn() {
            progressDialog.show();
        }

        public void sendInformation(String... params) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handlerLogIn = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String result = doInBackgroundWork();
                    handlerLogIn.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            executor.shutdown();
        }

        public String doInBackgroundWork() {

            String ST_EXISTE = "";

            try {
                URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/LoginUser?xmlparam=<root><accion>C</accion>";
                // The password is XML-escaped and, with the rest of the parameter, URL-encoded
                // below before it goes into the query string.
                String parametros = "<ID_EMAIL>" + escapeXml(otxtUser.getText().toString()) + "</ID_EMAIL><NB_PASSWORD>" + escapeXml(otxtPassword.getText().toString()) + "</NB_PASSWORD><ID_APP>" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "</ID_APP><NB_FUENTE>App</NB_FUENTE></root>";
                String url = URL + Uri.encode(parametros);

                XMLParser parser = new XMLParser();
                // The login is posted, and the reply carries ST_EXISTE and the user's NU_AUTOS.
                org.w3c.dom.Document xml = parser.getDomElement(parser.postXmlToUrl(url));
                NodeList EXISTE = xml.getElementsByTagName("EXISTE");

                Element node = (Element) EXISTE.item(0);

                ST_EXISTE   = parser.getValue(node, "ST_EXISTE");
                String NU_AUTOS = parser.getValue(node, "NU_AUTOS");

                // Exact comparison with "S". The same string is returned to onPostExecuteWork,
                // which uses it to choose success, "N" for wrong credentials, or a generic error.
                if (ST_EXISTE.equals("S")) {

                    String regId = getRegistrationId(context);

                    // Registrar id gcm en GCM y en mi servidor
                    if (regId.equals("")) {
                        // With no cached id, a new FCM registration is started for the typed
                        // email.
                        new executeThreadRegistroFCM().sendInformation(otxtUser.getText().toString());
                    }  else {
                        registroServidorOnclick(otxtUser.getText().toString(), regId);
                    }

                    nortaVelVariables.usuario =  otxtUser.getText().toString();
                    // An email login clears both social ids so the saved profile doesn't keep
                    // values from an earlier Facebook or Google session.
                    nortaVelVariables.primeraVez ="N";
                    nortaVelVariables.idFB ="";
                    nortaVelVariables.idGMAIL = "";
                    nortaVelVariables.nuAutos = NU_AUTOS;

                    // Saves the profile from the background thread, after all globals above are
                    // set.
                    GuardaPerfilLocal();
                }

            }catch(Exception ex) {
                // Maps any failure to "ER", which falls into the generic error toast.
                ST_EXISTE = "ER";
            }

            return ST_EXISTE;
        }

        public void onPostExecuteWork(String result) {
            // The dialog is dismissed first, on the main thread, whatever the result.
            progressDialog.dismiss();
            if (result.equals("S"))  {

                Fragment newFrag = new HomeFragment();
                // Replaces whatever fills content_main with the home screen; the fragment must
                // still be attached for getParentFragmentManager to work.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.content_main, newFrag);
                transaction.commit();
                Toast.makeText(getActivity(), "¡Sesión iniciada con éxito!", Toast.LENGTH_LONG).show();
            }
            else {
                // Any status other than "S" or "N", including "ER" and "", gets the generic error
                // message.
                if (result.equals("N")) {
                    Toast.makeText(getActivity(), "Usuario o Password Incorrecto", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Ocurrió un error al intentar iniciar sesión.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    //Fin para registro de login


    // Tarea asíncrona para enviar la contraseña del usuario si la olvidó
    private class executeOlvideContrasena {
        public executeOlvideContrasena () {
            progressDialog.show();
        }

        /**
         * Uses the same executor-and-handler pattern as the login task; the arguments are ignored.
         */
        public void sendInformation(String... params) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handlerOlvideContrasena = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String result = doInBackgroundWork();
                    handlerOlvideContrasena.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            executor.shutdown();
        }

        public String doInBackgroundWork() {

            String mnsResultado;

            try {

                // Action code O is sent by GET with only the escaped email.
                URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/OlvideContrasenaUsuario?xmlparam=<root><accion>O</accion>";
                String parametros = "<ID_EMAIL>" + escapeXml(otxtUser.getText().toString()) + "</ID_EMAIL></root>";
                String url = URL + Uri.encode(parametros);

                XMLParser parser = new XMLParser();
                org.w3c.dom.Document xml = parser.getDomElement(parser.getXmlFromUrl(url));

                NodeList EXISTE = xml.getElementsByTagName("EXISTE");
                Element node = (Element) EXISTE.item(0);

                String ST_EXISTE = parser.getValue(node, "ST_EXISTE");
                String NB_FUENTE = parser.getValue(node, "NB_FUENTE");

                // An empty message means the status was neither "S" nor "N", and onPostExecuteWork
                // then shows nothing.
                mnsResultado = "";

                // With ST_EXISTE "S", the message depends on NB_FUENTE: any source other than
                // "FaceBook" (for example "Gmail") gets the email-sent message.
                if (ST_EXISTE.equals("S") && !NB_FUENTE.equals("FaceBook")) {
                    mnsResultado = "Se ha enviado a su email la contraseña de acceso.";
                }

                // Matches the source name this class sends for Facebook registrations in
                // onCreateView.
                if (ST_EXISTE.equals("S") && NB_FUENTE.equals("FaceBook")) {
                    mnsResultado = "Su registro ha sido con su cuenta de Facebook, favor de obtener su password en el portal de Facebook.";
                }

                if (ST_EXISTE.equals("N")) {
                    mnsResultado = "El email no se encuentra registrado en el sistema.";
                }

            }catch(Exception ex) {
                mnsResultado = "Ocurrió un error al procesar la acción";
            }

            return mnsResultado;
        }

        public void onPostExecuteWork(String mnsResultado) {
            progressDialog.dismiss();

            // Skips the toast for an empty or whitespace-only message, so an unexpected server
            // status shows no feedback.
            if (!mnsResultado.trim().isEmpty()) {
                Toast.makeText(getActivity(), mnsResultado, Toast.LENGTH_LONG).show();
            }
        }
    }
    //Fin para obtención de la contraseña del usuario


    // Tarea para registrar usuario después del inicio de sesión
    private class executeThreadRegistraUsuario {

        /**
         * Shared by the Facebook and Google flows: both call it from main-thread callbacks, so
         * showing the dialog here is allowed.
         */
        public executeThreadRegistraUsuario() {
            progressDialog.show();
        }

        public void sendInformation(String... param) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handlerRegistraServidor = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Expects exactly two arguments: param[0] is the source name and param[1] the
                    // provider token or id, passed on to saveUser.
                    String result = doInBackgroundWork(param[0], param[1]);
                    handlerRegistraServidor.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            executor.shutdown();
        }

        public String doInBackgroundWork(String fuente, String idFuente) {
            return saveUser(fuente, idFuente);
        }

        /**
         * Maps saveUser's status: "ER" means a local exception, "S" opens HomeFragment, and
         * anything else, such as "N" or "", reports a registration failure.
         */
        public void onPostExecuteWork(String result) {
            progressDialog.dismiss();
            if (result.equals("ER"))  {
                Toast.makeText(getActivity(), "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();
            } else {

                if (result.equals("S")) {
                    Fragment newFrag = new HomeFragment();
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_main, newFrag);
                    transaction.commit();
                    Toast.makeText(getActivity(), "Su registro ha sido exitoso.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Ocurrió un error al realizar el registro del usuario.", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    // Proceso de  inicio de sesión con Google


    private  void  initializeGoogleSigIn() {

        // The server client id comes from the string resource default_web_client_id, and the
        // Google ID token issued for it is what handleSignInResult sends as ID_TOKEN_FUENTE.
        signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(getString(R.string.default_web_client_id)).build();
        request = new GetCredentialRequest.Builder().addCredentialOption(signInWithGoogleOption).build();

        // The listener shows a toast if the shared cancellationSignal is ever cancelled.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Toast.makeText(getContext(), "Proceso cancelado", Toast.LENGTH_LONG).show();
            }
        });

        // Submits an empty task to the fragment executor; it has no effect on the sign-in flow.
        executor.execute(new Runnable() {
            @Override
            public void run() {

            }
        });

        // Needs a non-null context, so this must run while the fragment is attached, as in
        // onCreateView.
        credentialManager = CredentialManager.create(getContext());

    }



    private void loadSignInGoogle() {

        // The callbacks run on the fragment executor, not the main thread, so each one posts its
        // UI work through the main-looper handler.
        credentialManager.getCredentialAsync(getContext(), request, cancellationSignal, executor, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onResult(GetCredentialResponse getCredentialResponse) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleSignInResult(getCredentialResponse);
                    }
                });
            }

            @Override
            public void onError(@NonNull GetCredentialException e) {
                // A user cancel is told apart from other failures by comparing the exception's
                // type string with this constant, which changes only which toast appears.
                if (e.getType().equals("android.credentials.GetCredentialException.TYPE_USER_CANCELED")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Inicio de sesión cancelada.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Ocurrió un error al intentar iniciar sesión.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Runs on the main thread, posted from the credential callback, so it may write to otxtUser
     * and start a task that shows the dialog.
     */
    private void handleSignInResult(GetCredentialResponse response) {
        try {

            Credential credencial = response.getCredential();

            // Only a Google ID token credential is processed; any other credential type is
            // silently ignored, with no toast.
            if ((credencial instanceof CustomCredential) && (credencial.getType().equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL))) {

                // Parses the credential's data bundle; a malformed bundle throws and is only
                // logged by the catch below.
                GoogleIdTokenCredential googleCredencial = GoogleIdTokenCredential.createFrom(((CustomCredential) credencial).getData());

                String photo = "";

                // The profile picture is optional; without it, idGMAIL is stored as "".
                if (googleCredencial.getProfilePictureUri() != null)
                    photo = googleCredencial.getProfilePictureUri().toString();


                // The credential id is used as the login email, both in the field and in the
                // session globals.
                otxtUser.setText(googleCredencial.getId());
                nortaVelVariables.usuario = googleCredencial.getId();
                nortaVelVariables.idFB = "";
                // For Google logins, idGMAIL holds the profile picture URI rather than an account
                // id.
                nortaVelVariables.idGMAIL = photo;
                nortaVelVariables.primeraVez = "N";

                // Sends the source "Gmail" with the raw ID token as the token the server checks.
                new executeThreadRegistraUsuario().sendInformation("Gmail", googleCredencial.getIdToken());

            }



        } catch (Exception e) {
            Log.w("Information", "signInResult:failed code=" + e.getMessage());
        }
    }



    /* Termina proceso de  inicio de sesión con Google */



    public void GuardaPerfilLocal() {
        // Uses getActivity(), so it needs the fragment to still be attached when called, including
        // from the background login threads.
        Context context = getActivity().getApplicationContext();
        // The "loginVerifica" file is separate from the one for the messaging registration cache.
        SharedPreferences.Editor editor = context.getSharedPreferences("loginVerifica",Context.MODE_PRIVATE).edit();

        editor.putString("ID_EMAIL", nortaVelVariables.usuario);
        editor.putString("PRIMERA_VEZ", nortaVelVariables.primeraVez);
        editor.putString("ID_FACEBOOK", nortaVelVariables.idFB);
        editor.putString("ID_GMAIL", nortaVelVariables.idGMAIL);
        // Stores the global registration id, which may still hold the previous value if the new
        // token fetch hasn't finished yet.
        editor.putString("ID_REG", nortaVelVariables.idReg);
        editor.putString("NU_AUTOS", nortaVelVariables.nuAutos);

        editor.apply();
    }


    /**
     * Hides the soft keyboard only when it looks open, judged by how much of the root view the
     * visible window frame leaves uncovered.
     */
    private void OcultaTeclado() {

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int screenHeight   = rootView.getRootView().getHeight();
        // The keyboard height is taken as the gap between the root view's height and the bottom of
        // the visible frame.
        int keyboardHeight = screenHeight - r.bottom;

        // Se considera teclado visible si ocupa más del 15% de la pantalla
        if (keyboardHeight > screenHeight * 0.15) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Example: with a 2000-pixel root height and r.bottom = 1400, the gap of 600 exceeds
            // 2000 × 0.15 = 300, so the keyboard is hidden; HIDE_IMPLICIT_ONLY leaves a keyboard
            // the user opened explicitly on screen.
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
        }

    }

    @Override
    public void onResume() {
        // Updates the activity's static home image and toolbar title on every resume, before the
        // superclass call.
        MainActivity.showImageHome("");
        MainActivity._toolbarHome.setTitle("Iniciar Sesión");
        super.onResume();
    }
}
