// Stand-in for the Google account service (Google Play services' sign-in provider) behind the real
// androidx.credentials CredentialManager. androidx.credentials 1.3.0 finds it when the platform
// credential service is absent: CredentialProviderFactory reads the meta-data
// "androidx.credentials.CREDENTIAL_PROVIDER_KEY" of the app's <service> entries (here on
// CredentialProviderMetadataHolder), loads the named class and calls its public (Context)
// constructor. For a "Sign in with Google" request it shows the device's Google accounts
// (AccountManager, type "com.google") in a small sheet; the one the user picks is answered with a
// CustomCredential made by GoogleIdTokenCredential.Builder: id = the account's e-mail, an ID token
// (an unsigned JWT with the account, the request's server client id and nonce), and the display
// name and picture kept in the account's user data ("displayName", "profilePictureUri") if any.
// No Google account: NoCredentialException; sheet cancelled: GetCredentialCancellationException.
// Clearing the credential state always succeeds.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialNoCreateOptionException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GoogleAccountCredentialProvider implements CredentialProvider {

    private static final String TIPO_CUENTA_GOOGLE = "com.google";

    private final Context context;

    public GoogleAccountCredentialProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true here, whereas the Play services provider of androidx.credentials answers
        // true only when Google Play services is available on the device.
        return true;
    }

    @Override
    public void onGetCredential(@NonNull final Context context, @NonNull GetCredentialRequest request,
                                final CancellationSignal cancellationSignal, @NonNull final Executor executor,
                                @NonNull final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetSignInWithGoogleOption opcionGoogle = null;
        for (CredentialOption opcion : request.getCredentialOptions()) {
            if (opcion instanceof GetSignInWithGoogleOption) {
                opcionGoogle = (GetSignInWithGoogleOption) opcion;
            }
        }
        final Account[] cuentas = AccountManager.get(this.context).getAccountsByType(TIPO_CUENTA_GOOGLE);
        if (opcionGoogle == null || cuentas.length == 0) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new NoCredentialException("No Google account on this device answers the request."));
                }
            });
            return;
        }

        final GetSignInWithGoogleOption opcion = opcionGoogle;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mostrarCuentas(context, cuentas, opcion, cancellationSignal, executor, callback);
            }
        });
    }

    /** The account sheet: one row per Google account, and "Cancelar". */
    private void mostrarCuentas(Context context, final Account[] cuentas, final GetSignInWithGoogleOption opcion,
                                final CancellationSignal cancellationSignal, final Executor executor,
                                final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        final AtomicBoolean respondido = new AtomicBoolean(false);
        String[] nombres = new String[cuentas.length];
        for (int i = 0; i < cuentas.length; i++) {
            nombres[i] = cuentas[i].name;
        }
        final AccountManager accountManager = AccountManager.get(this.context);

        new AlertDialog.Builder(context)
                .setTitle("Elige una cuenta para continuar con Google")
                .setItems(nombres, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (respondido.getAndSet(true) || (cancellationSignal != null && cancellationSignal.isCanceled())) {
                            return;
                        }
                        final GetCredentialResponse respuesta = respuestaPara(accountManager, cuentas[which], opcion);
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(respuesta);
                            }
                        });
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelar(respondido, cancellationSignal, executor, callback);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelar(respondido, cancellationSignal, executor, callback);
                    }
                })
                .show();
    }

    private static void cancelar(AtomicBoolean respondido, CancellationSignal cancellationSignal, Executor executor,
                                 final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        if (respondido.getAndSet(true) || (cancellationSignal != null && cancellationSignal.isCanceled())) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(new GetCredentialCancellationException("The user cancelled the Google account sheet."));
            }
        });
    }

    private static GetCredentialResponse respuestaPara(AccountManager accountManager, Account cuenta,
                                                       GetSignInWithGoogleOption opcion) {
        String email = cuenta.name;
        String nombre = accountManager.getUserData(cuenta, "displayName");
        String foto = accountManager.getUserData(cuenta, "profilePictureUri");
        String nombrePila = null;
        String apellido = null;
        if (nombre != null && !nombre.trim().isEmpty()) {
            nombre = nombre.trim();
            int espacio = nombre.indexOf(' ');
            nombrePila = espacio > 0 ? nombre.substring(0, espacio) : nombre;
            apellido = espacio > 0 ? nombre.substring(espacio + 1).trim() : null;
        } else {
            nombre = null;
        }

        GoogleIdTokenCredential.Builder builder = new GoogleIdTokenCredential.Builder()
                .setId(email)
                .setIdToken(idToken(email, nombre, foto, opcion))
                .setDisplayName(nombre)
                .setGivenName(nombrePila)
                .setFamilyName(apellido);
        if (foto != null && !foto.isEmpty()) {
            builder.setProfilePictureUri(Uri.parse(foto));
        }
        GoogleIdTokenCredential credencial = builder.build();
        return new GetCredentialResponse(new CustomCredential(credencial.getType(), credencial.getData()));
    }

    /** An ID token for the account: header.payload. of an unsigned JWT (base64url, no padding). */
    private static String idToken(String email, String nombre, String foto, GetSignInWithGoogleOption opcion) {
        try {
            // Google ID tokens are signed by Google; this one uses alg none and an empty signature
            // part, so a server that checks the signature rejects it.
            long ahora = System.currentTimeMillis() / 1000L;
            // The sub claim is a number derived from the lower-cased e-mail, not the account's
            // Google ID, so the same e-mail always gives the same sub here.
            UUID sub = UUID.nameUUIDFromBytes(("google:" + email.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
            JSONObject cabecera = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject datos = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", opcion.getServerClientId())
                    .put("sub", Long.toString(sub.getMostSignificantBits() & Long.MAX_VALUE))
                    .put("email", email)
                    .put("email_verified", true)
                    .put("iat", ahora)
                    .put("exp", ahora + 3600);
            if (nombre != null) datos.put("name", nombre);
            if (foto != null) datos.put("picture", foto);
            if (opcion.getNonce() != null) datos.put("nonce", opcion.getNonce());
            return base64Url(cabecera.toString()) + "." + base64Url(datos.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String texto) {
        return Base64.encodeToString(texto.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onCreateCredential(@NonNull Context context, @NonNull CreateCredentialRequest request,
                                   CancellationSignal cancellationSignal, @NonNull Executor executor,
                                   @NonNull final CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        // Every create request fails here, while the Play services provider can save passwords and
        // passkeys.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(new CreateCredentialNoCreateOptionException("The Google account service does not store credentials."));
            }
        });
    }

    @Override
    public void onClearCredential(@NonNull ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  @NonNull Executor executor,
                                  @NonNull final CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(null);
            }
        });
    }
}
