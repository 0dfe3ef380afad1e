// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: runs a Facebook login and ends
// it. logIn asks the user for the account in a small dialog (titled "Continuar con Facebook": an
// e-mail field tagged "email", a name field tagged "name", "Aceptar" and "Cancelar"); the
// stand-in's service (com.facebook.internal.ServicioFacebook) signs that account in and issues a
// token, and the outcome goes through the CallbackManager to the FacebookCallback registered with
// registerCallback: onSuccess with the new current token, onCancel, or onError when no e-mail was
// typed. logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.ServicioFacebook;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {}

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.CODIGO_LOGIN, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return entregarResultado(resultCode, data, callback);
            }
        });
    }

    /** Shows the account dialog; its outcome reaches the callback registered on callbackManager. */
    public void logIn(Context context, final CallbackManager callbackManager, Collection<String> permissions) {
        final ArrayList<String> permisos = new ArrayList<>(permissions);

        LinearLayout campos = new LinearLayout(context);
        campos.setOrientation(LinearLayout.VERTICAL);
        int margen = (int) (20 * context.getResources().getDisplayMetrics().density);
        campos.setPadding(margen, margen / 2, margen, 0);

        final EditText email = new EditText(context);
        email.setTag("email");
        email.setHint("Correo electrónico");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        campos.addView(email);

        final EditText nombre = new EditText(context);
        nombre.setTag("name");
        nombre.setHint("Nombre");
        nombre.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        campos.addView(nombre);

        new AlertDialog.Builder(context)
                .setTitle("Continuar con Facebook")
                .setView(campos)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        String correo = email.getText().toString().trim();
                        if (correo.isEmpty()) {
                            data.putExtra("error", "Escribe el correo de tu cuenta de Facebook.");
                        } else {
                            AccessToken token = ServicioFacebook.iniciarSesion(correo, nombre.getText().toString(), permisos);
                            data.putExtra("token", token.getToken());
                            data.putExtra("user_id", token.getUserId());
                            data.putStringArrayListExtra("permissions", new ArrayList<>(token.getPermissions()));
                        }
                        // The dialog passes its result straight to the CallbackManager. With the
                        // SDK, the login result arrives in the activity's onActivityResult, which
                        // the app must forward to the CallbackManager.
                        reportar(callbackManager, Activity.RESULT_OK, data);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportar(callbackManager, Activity.RESULT_CANCELED, null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reportar(callbackManager, Activity.RESULT_CANCELED, null);
                    }
                })
                .show();
    }

    /**
     * Only the access token is cleared; the SDK's logOut also clears the current Profile and
     * authentication token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void reportar(CallbackManager callbackManager, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(CallbackManagerImpl.CODIGO_LOGIN, resultCode, data);
        }
    }

    private static boolean entregarResultado(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.getStringExtra("error") != null) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"),
                    data.getStringArrayListExtra("permissions"));
            // Only the access token becomes current here; the SDK's login also updates the current
            // Profile.
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
