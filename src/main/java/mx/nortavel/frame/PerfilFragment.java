/*
 * Builds the profile and settings screen from the session values held in static fields of
 * nortaVelVariables. onCreateView binds the views and fills the email, car count and version. It
 * also chooses the layout margins depending on whether usuario is empty. onClick sends taps three
 * ways: to the account-properties activity, to the privacy-policy address in an external viewer,
 * or to a bottom-anchored confirmation dialog. Confirming logout ends the Facebook and Google
 * sessions when their ids are set, then blanks usuario and sets primeraVez to "N". It writes both
 * to the "loginVerifica" preferences that SplashScreen reads, then swaps the content area to
 * HomeFragment.
 */
package mx.nortavel.frame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.nortavel.utilerias.nortaVelVariables;

/**
 * Profile and settings screen. What it shows depends on nortaVelVariables.usuario: an empty value
 * means no session, so the account rows and the logout button are hidden.
 */
public class PerfilFragment extends Fragment implements View.OnClickListener  {


    TextView otxtEmail;
    TextView otxtAutos;
    Button obtnCerrarSesionIr;
    LinearLayout olayoutPropiedadesCuenta;
    LinearLayout layoutCuenta;
    LinearLayout layoutAutosRegistrados;
    LinearLayout layoutVersion;
    LinearLayout olayoutPoliticas;

    View linea1;
    View linea2;
    TextView txtVersionName;
    TextView txtVersion;
    /**
     * Application context, set in onCreateView and used there only to read the app's version name.
     */
    Context context;
    CardView cardViewCerrarSesion;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.nortavel_fragment_perfil,container,false);

        otxtEmail = (TextView) root.findViewById(R.id.txtEmail);
        otxtAutos = (TextView) root.findViewById(R.id.txtAutos);
        obtnCerrarSesionIr = (Button) root.findViewById(R.id.btnCerrarSesionIr);
        layoutCuenta = (LinearLayout) root.findViewById(R.id.layoutCuenta);
        layoutAutosRegistrados = (LinearLayout) root.findViewById(R.id.layoutAutosRegistrados);
        layoutVersion = (LinearLayout) root.findViewById(R.id.layoutVersion);
        olayoutPropiedadesCuenta = (LinearLayout) root.findViewById(R.id.olayoutPropiedadesCuenta);
        olayoutPoliticas = (LinearLayout) root.findViewById(R.id.olayoutPoliticas);
        linea1 = root.findViewById(R.id.linea1);
        linea2 = root.findViewById(R.id.linea2);
        txtVersionName = (TextView) root.findViewById(R.id.txtVersionName);
        txtVersion = (TextView) root.findViewById(R.id.txtversion);
        cardViewCerrarSesion = (CardView) root.findViewById(R.id.cardviewBtnCerrasesion);



        // usuario must not be null here or at the equals check below, or a NullPointerException is
        // thrown.
        otxtEmail.setText(nortaVelVariables.usuario);
        // Concatenating with an empty string turns nuAutos into text, because a bare int passed to
        // setText would be read as a string-resource id.
        otxtAutos.setText(""+nortaVelVariables.nuAutos);
        obtnCerrarSesionIr.setOnClickListener(this);
        olayoutPropiedadesCuenta.setOnClickListener(this);
        olayoutPoliticas.setOnClickListener(this);

        // getActivity() is non-null while onCreateView runs, so this lookup is valid here.
        context = getActivity().getApplicationContext();

        // getAppVersion throws a RuntimeException if the package is not found, which would abort
        // creating this view.
        txtVersion.setText("nortaVel Versión " + getAppVersion(context));

        if(nortaVelVariables.usuario.equals("")){
            layoutCuenta.setVisibility(View.GONE);
            layoutAutosRegistrados.setVisibility(View.GONE);
            olayoutPropiedadesCuenta.setVisibility(View.GONE);
            linea1.setVisibility(View.GONE);
            linea2.setVisibility(View.GONE);
            obtnCerrarSesionIr.setVisibility(View.GONE);
            cardViewCerrarSesion.setVisibility(View.GONE);

            /*Layout*/
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) olayoutPoliticas.getLayoutParams();
            // setMargins takes pixels, not dp. The larger 100 px top margin offsets the policies
            // row once the account rows above it are gone.
            params.setMargins(25, 100, 25, 0);
            olayoutPoliticas.setLayoutParams(params);
            /*Tamaño para Titulos */
            txtVersionName.setTextSize(20);
            txtVersion.setTextSize(16);

        }else{
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) olayoutPoliticas.getLayoutParams();
            // With a session the account rows stay above the policies row, so only a 20 px top gap
            // is used.
            params.setMargins(25, 20, 25, 0);
            olayoutPoliticas.setLayoutParams(params);
        }
        return root;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.olayoutPropiedadesCuenta:

                openActivity(getActivity(), PropiedadesControlCuentaActivity.class);
                break;

            case R.id.olayoutPoliticas:
                // If no installed app handles this address, startActivity throws
                // ActivityNotFoundException, which nothing here catches.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nortaVelVariables.direccionPoliticaPrivacidad));
                startActivity(browserIntent);
                break;

            case R.id.btnCerrarSesionIr:

                // A new dialog is built on each tap. Its layout must contain txtTitulo,
                // txtPregunta, btnNo and btnSi, or the setText and listener calls below throw.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.nortavel_actionsheet_confirma);

                final TextView txtTitulo;
                final TextView txtPregunta;
                Button btnNo;
                Button btnSi;


                txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                txtPregunta = (TextView) dialog.findViewById(R.id.txtPregunta);
                btnNo = (Button) dialog.findViewById(R.id.btnNo);
                btnSi =(Button) dialog.findViewById(R.id.btnSi);

                txtTitulo.setText("Confirmación");
                txtPregunta.setText("¿Desea cerrar su sesión?");

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A non-empty idFB marks a Facebook login. The Graph DELETE on
                            // /me/permissions runs asynchronously, and LoginManager logs out in
                            // its callback whatever the response. The local logout below therefore
                            // goes ahead without waiting for it.
                            if(!nortaVelVariables.idFB.equals("")) {
                                GraphRequest delPermRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse graphResponse) {
                                        LoginManager.getInstance().logOut();
                                    }
                                });
                                delPermRequest.executeAsync();
                            }

                            if(!nortaVelVariables.idGMAIL.equals("")){
                                logOutGoogle();
                            }

                            // Setting primeraVez to "N" keeps it non-empty, so on the next launch
                            // SplashScreen goes to MainActivity instead of ViewPagerActivity.
                            nortaVelVariables.usuario ="";
                            nortaVelVariables.primeraVez = "N";
                            // Must follow the two assignments above, since GuardaPerfilLocal saves
                            // the current values of primeraVez and usuario.
                            GuardaPerfilLocal();

                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Su sesión se ha cerrado correctamente.", Toast.LENGTH_LONG).show();

                            // Replacing content_main with HomeFragment drops this fragment, so the
                            // screen stops showing the signed-in profile.
                            HomeFragment fragment = new HomeFragment();
                            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_main, fragment);
                            fragmentTransaction.commit();
                        }
                        catch(Exception ex)
                        {
                            // Any exception is shown as a toast and the dialog stays open. Steps
                            // already done, such as a started Facebook request, are not undone.
                            Toast.makeText(v.getContext(), ex.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });



                // The animation style, full width, wrap-content height and bottom gravity make the
                // dialog slide up as an action sheet.
                dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.show();
            break;
        }
    }

    /**
     * Clears the Credential Manager's stored sign-in state for Google. clearCredentialStateAsync
     * delivers its result on the given executor, so onResult and onError run on that single
     * background thread, not the main thread. Each callback calls shutdown so the thread can end.
     * Failures while setting up are only printed.
     */
    public void logOutGoogle(){
        try {
            ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
            CredentialManager credentialManager = CredentialManager.create(getContext());
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(getContext(), "Cancelado", Toast.LENGTH_LONG).show();
                }
            });

            // This executor serves as the callback thread for the clear request; the task queued
            // right after it only writes a log line.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("Execute","Work");
                }
            });

            credentialManager.clearCredentialStateAsync(clearRequest, cancellationSignal, executorService, new CredentialManagerCallback<Void, ClearCredentialException>() {
                @Override
                public void onResult(Void result) {
                    Log.e("Sesión","Close");
                    executorService.shutdown();
                }

                @Override
                public void onError(ClearCredentialException e) {
                    Log.e("Sesión",e.getMessage());
                    executorService.shutdown();
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Saves PRIMERA_VEZ and ID_EMAIL into the private "loginVerifica" file, the same file and
     * PRIMERA_VEZ key SplashScreen reads at start. apply() writes to disk asynchronously, but
     * later reads in the same process already see the new values.
     */
    public void GuardaPerfilLocal() {
        //Creamos el objeto de nuestro sharedpreferences
        SharedPreferences spLoginVerifica = getActivity().getApplicationContext().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE);
        //abrimos el editable
        SharedPreferences.Editor edit = spLoginVerifica.edit();

        edit.putString("PRIMERA_VEZ", nortaVelVariables.primeraVez);
        edit.putString("ID_EMAIL", nortaVelVariables.usuario);
        edit.apply();
    }

    /**
     * Returns versionName for this app's own package; flags 0 asks for no extra package data.
     */
    private static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked NameNotFoundException into an unchecked one, so callers need no
            // try block.
            throw new RuntimeException("Error al obtener versión: " + e);
        }
    }

    private void openActivity(Activity originActivity, Class<?> destinationActivity) {
        try {
            Intent intent = new Intent(originActivity, destinationActivity);
            // setFlags replaces any flags on the intent with NO_ANIMATION alone. Any exception
            // while starting the activity is swallowed, so a failed launch does nothing.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }catch(Exception ex){
        }
    }

    @Override
    public void onResume() {
        // Relies on MainActivity's static toolbar and nav-image helpers being set up, which holds
        // when this fragment is hosted inside MainActivity.
        MainActivity.showImageHome("nav_configuracion");
        MainActivity._toolbarHome.setTitle("Configuración");

        super.onResume();
    }
}
