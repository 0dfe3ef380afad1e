/*
 * Deletes the signed-in account. It shows the stored email, requires a non-blank password, and
 * asks for confirmation in a dialog. A worker thread then sends a DeleteUserAcount request and
 * reads ST_EXITO. On "S" the main thread revokes Facebook permissions and logs out if a Facebook
 * id is set, and clears Google credential state if a Gmail id is set. It then blanks the user in
 * nortaVelVariables and "loginVerifica" and restarts the task at MainActivity. "N" and any other
 * result only show a toast.
 */
package mx.nortavel.frame;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EliminarCuentaActivity extends AppCompatActivity implements View.OnClickListener {

    TextView lblEmailUsuario;
    LinearLayout olayoutEliminarCuenta;
    EditText txtPassword;
    TextInputLayout tilPassword;
    /**
     * Set by onClick when the password is blank and cleared by the watcher from initializeFields
     * once text is typed, so the field error is removed only after a failed attempt.
     */
    boolean isError = false;
    /**
     * Shown by the executeThreadEliminaCuenta constructor and dismissed in its onPostExecuteWork;
     * it cannot be cancelled in between.
     */
    ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_eliminar_cuenta);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setTitle("Eliminación de la cuenta");

        lblEmailUsuario = (TextView) findViewById(R.id.lblEmailUsuario);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);
        txtPassword=(EditText)findViewById(R.id.txtPassword);
        olayoutEliminarCuenta=(LinearLayout)findViewById(R.id.olayoutEliminarCuenta);
        olayoutEliminarCuenta.setOnClickListener(this);

        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Espere por favor...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        initializeFields(txtPassword, tilPassword);
        // The email comes from the global user value, so it is blank if no login has set it.
        lblEmailUsuario.setText(nortaVelVariables.usuario);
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
        if(v.getId()==R.id.olayoutEliminarCuenta){
            // A password of only spaces counts as blank here.
            if(txtPassword.getText().toString().trim().equals("")){
                tilPassword.setError("La contraseña es un campo requerido");
                txtPassword.requestFocus();
                isError = true;
            }else{
                showEliminaCuenta();
            }
        }
    }
    /**
     * Watches the field after every edit and clears the TextInputLayout error as soon as non-blank
     * text appears while isError is set.
     */
    public void initializeFields(final EditText txtField, final TextInputLayout tilField) {
        txtField.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                if (txtField.getText().toString().trim().length() > 0 && isError) {
                    isError = false;
                    tilField.setError(null);
                    tilField.setErrorEnabled(false);
                }
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    /**
     * Builds a confirmation dialog from the shared action-sheet layout. Cancel only dismisses it;
     * Accept dismisses it and starts the deletion, which shows the progress dialog. The window is
     * stretched to full width, sized to its content, and centered.
     */
    private void showEliminaCuenta() {

        final Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nortavel_actionsheet_confirma);
        TextView lblTitulo, lblPregunta;

        lblTitulo  =(TextView)dialog.findViewById(R.id.txtTitulo);
        lblPregunta=(TextView)dialog.findViewById(R.id.txtPregunta);
        Button btnNo, btnSi;
        btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnSi = (Button) dialog.findViewById(R.id.btnSi);

        lblTitulo.setText("Eliminar Cuenta");
        lblPregunta.setText("¿Realmente desea eliminar la cuenta?");
        btnSi.setTextSize(14);
        btnNo.setTextSize(14);
        btnSi.setText("Aceptar");
        btnNo.setText("Cancelar");
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The constructor shows the progress dialog before the request is queued.
                new executeThreadEliminaCuenta().AsynCallSendInformation();

            }
        });
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
    /**
     * Blocking network call, run only from executeThreadEliminaCuenta's worker thread. It returns
     * ST_EXITO from the first EXISTE element, or "X" if anything throws before that value is read,
     * which onPostExecuteWork treats as an error.
     */
    public String sendEliminaCuenta(){
        String respuesta = "X";
        try {

            String URL = nortaVelVariables.direccionIpWS +
                    "/WS_verificacion.asmx/DeleteUserAcount?xmlparam=<root><accion>D</accion>";

            String pars = "<ID_EMAIL>"+TextUtils.htmlEncode(nortaVelVariables.usuario)
                    +"</ID_EMAIL><NB_PASSWORD>"+ TextUtils.htmlEncode(txtPassword.getText().toString())
                    +"</NB_PASSWORD></root>";

            // Only the element fragment is URI-encoded; the endpoint prefix is used as written.
            URL += Uri.encode(pars);

            XMLParser parser = new XMLParser();
            String xml = parser.postXmlToUrl(URL);
            Document doc = parser.getDomElement(xml);
            NodeList nl = doc.getElementsByTagName("EXISTE");
            Element e = (Element) nl.item(0);

            respuesta = parser.getValue(e,"ST_EXITO");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return respuesta;
    }
    /**
     * Clears stored Google credential state through CredentialManager. Results arrive on a
     * dedicated single-thread executor, which both callbacks shut down so its thread ends once the
     * outcome is known.
     */
    public void logOutGoogle() {
        try {
            ClearCredentialStateRequest clearCredentialStateRequest =  new ClearCredentialStateRequest();
            CredentialManager credentialManager = CredentialManager.create(getApplicationContext());
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_LONG).show();
                }
            });
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Only logs; it runs on the same executor before the clear request's callback.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("Execute", "Work");
                }
            });
            credentialManager.clearCredentialStateAsync(clearCredentialStateRequest, cancellationSignal, executor, new CredentialManagerCallback<Void, ClearCredentialException>() {
                @Override
                public void onResult(Void unused) {
                    Log.e("Sesión", "Close");
                    executor.shutdown();
                }

                @Override
                public void onError(@NonNull ClearCredentialException e) {
                    Log.e("Sesión", e.getMessage());
                    executor.shutdown();
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes only PRIMERA_VEZ and ID_EMAIL, so other keys in "loginVerifica", such as ID_REG, keep
     * their stored values.
     */
    public void GuardaPerfilLocal(){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("loginVerifica" , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PRIMERA_VEZ", nortaVelVariables.primeraVez);
        editor.putString("ID_EMAIL", nortaVelVariables.usuario);
        editor.apply();

    }
    /**
     * Same pattern as in account creation: the constructor shows the dialog, work runs on a new
     * single-thread executor, and the result is posted to the main looper.
     */
    private class executeThreadEliminaCuenta {

        public executeThreadEliminaCuenta(){
            progressDialog.show();
        }
        public void AsynCallSendInformation(String... params) {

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
            service.shutdown();

        }
        public String doInBackgroundWork() {
            return sendEliminaCuenta();
        }

        /**
         * Runs on the main thread. Any exception inside shows the generic error toast instead of
         * ending the activity.
         */
        public void onPostExecuteWork(String resultado) {
            progressDialog.dismiss();

            try {
                if (resultado.equals("S")) {

                    Toast.makeText(EliminarCuentaActivity.this.getApplicationContext(), "La cuenta se ha eliminado con éxito.", Toast.LENGTH_LONG).show();

                    // An empty idFB means no Facebook sign-in. Otherwise it sends a DELETE to
                    // /me/permissions/ and logs out of Facebook only when that request completes.
                    if (!nortaVelVariables.idFB.equals("")) {

                        GraphRequest delPermRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse graphResponse) {
                                LoginManager.getInstance().logOut();
                            }
                        });
                        delPermRequest.executeAsync();
                    }

                    if (!nortaVelVariables.idGMAIL.equals("")) {
                        logOutGoogle();
                    }

                    // Cleared before GuardaPerfilLocal so the stored profile gets a blank email.
                    nortaVelVariables.usuario = "";
                    nortaVelVariables.primeraVez = "N";

                    GuardaPerfilLocal();

                    // makeRestartActivityTask clears the current task and starts MainActivity as
                    // its new root, so back navigation cannot return here.
                    Intent i = Intent.makeRestartActivityTask(new Intent().setClass(EliminarCuentaActivity.this, MainActivity.class).getComponent());
                    startActivity(i);

                } else if (resultado.equals("N")) {

                    Toast.makeText(getApplicationContext(), "No fue posible eliminar la cuenta, valide su información.", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getApplicationContext(), "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();

                }
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "Ocurrió un error al procesar la acción", Toast.LENGTH_LONG).show();
            }

        }
    }

}
