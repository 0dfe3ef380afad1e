/*
 * Tests sign-in from the signed-out drawer's Mis autos entry and from Home's cars tile. It covers
 * e-mail and password against accounts the test server holds, the field checks, the replies to a
 * forgotten password, and Facebook and Google sign-in followed by sign-out from the profile
 * screen. main holds the running test's activity and is set by abreSesion or abreSesionDesdeHome,
 * so campo and esperaHome must come after one of them. Success is read from the loginVerifica
 * preferences, including ID_REG, which must equal the Firebase messaging token.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

import mx.nortavel.utilerias.nortaVelVariables;

/** Log in (e-mail, Facebook, Google) and forgot password, from the drawer's Mis autos or Home's cars tile while signed out. */
public class SesionFragmentTest extends AppTestBase {

    /**
     * Set by each test's opening helper; null until then.
     */
    private MainActivity main;

    private void abreSesion() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While no one is signed in, drawer entry 1 leads to the log-in screen.
        abreMenu(main, 1);
    }

    /** Home's cars tile, the other way to the log-in screen while signed out. */
    private void abreSesionDesdeHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutAutos).performClick();
        // The forgot-password button exists only once the log-in screen is in place, so its
        // presence marks the navigation as finished.
        espera(() -> main.findViewById(R.id.btnolvidastecontrasea) != null);
    }

    private EditText campo(int id) {
        return main.findViewById(id);
    }

    private void esperaHome() {
        // A finished sign-in or sign-out is detected by HomeFragment filling content_main.
        espera(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
    }

    private static SharedPreferences perfil() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE);
    }

    /** The Google account sheet (an AlertDialog with a list), once it shows. */
    private static AlertDialog hojaGoogle() {
        // Both checks are needed: an AlertDialog alone could be some other alert, and the list
        // view marks it as the account chooser.
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String token() {
        // Task.getResult throws if the token task has not completed, so this is only called after
        // sign-in has finished.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    @Test
    public void iniciaSesionConCorreoYGuardaElPerfil() {
        servidor.registraUsuario("sesion.ok@nortavel.mx", "clave1");
        // agregaAuto returns an empty string on success; this one car is why NU_AUTOS becomes 1
        // after sign-in.
        assertEquals("", servidor.agregaAuto("sesion.ok@nortavel.mx", "123ABC", "Nissan", "Versa", "2019", "Gris", "1"));
        abreSesion();

        campo(R.id.txtUser).setText("sesion.ok@nortavel.mx");
        campo(R.id.txtPassword).setText("clave1");
        main.findViewById(R.id.btniniciarsesion).performClick();

        esperaToast("¡Sesión iniciada con éxito!");
        esperaHome();
        assertEquals("sesion.ok@nortavel.mx", perfil().getString("ID_EMAIL", ""));
        assertEquals("1", perfil().getString("NU_AUTOS", ""));
        assertEquals("N", perfil().getString("PRIMERA_VEZ", ""));
        assertEquals(token(), perfil().getString("ID_REG", ""));
        // The password travels in the request's body, not in a URL that logs keep.
        assertTrue(servidor.peticiones().stream().noneMatch(p -> p.contains("clave1")));
    }

    @Test
    public void revisaLosCamposYRechazaLaContrasenaIncorrecta() {
        servidor.registraUsuario("sesion.mal@nortavel.mx", "clave1");
        abreSesion();
        EditText user = campo(R.id.txtUser);

        // An empty form gives a single combined error on the user field.
        main.findViewById(R.id.btniniciarsesion).performClick();
        assertEquals("Email y Password son obligatorios", user.getError().toString());

        user.setText("sesion.mal@");
        campo(R.id.txtPassword).setText("clave1");
        main.findViewById(R.id.btniniciarsesion).performClick();
        assertEquals("Email inválido, favor de verificar.", user.getError().toString());

        user.setText("sesion.mal@nortavel.mx");
        campo(R.id.txtPassword).setText("otra");
        main.findViewById(R.id.btniniciarsesion).performClick();
        // A wrong password keeps SesionFragment showing and leaves usuario empty.
        esperaToast("Usuario o Password Incorrecto");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SesionFragment);
        assertEquals("", nortaVelVariables.usuario);
    }

    @Test
    public void olvideContrasenaDaElMensajeDeCadaCaso() throws Exception {
        servidor.registraUsuario("olvido@nortavel.mx", "secreta7");
        // An account made with Facebook elsewhere: LoginUser I as SesionFragment sends it.
        String xml = "<root><accion>I</accion><ID_EMAIL>olvido.fb@nortavel.mx</ID_EMAIL><NB_FUENTE>FaceBook</NB_FUENTE></root>";
        // Sent straight to the test server with the XML URL-encoded, so the account exists with
        // FaceBook as its source before the app asks about it.
        try (InputStream in = new URL(servidor.base() + "/WS_verificacion.asmx/LoginUser?xmlparam="
                + URLEncoder.encode(xml, "UTF-8")).openStream()) {
            in.readAllBytes();
        }
        // This test takes Home's tile, covering the second way into the screen.
        abreSesionDesdeHome();
        EditText user = campo(R.id.txtUser);

        // The reply depends on the e-mail: none typed, an e-mail account (whose password is
        // mailed), a Facebook account, or an address that is not registered.
        main.findViewById(R.id.btnolvidastecontrasea).performClick();
        assertEquals("Favor de Capturar su Email", user.getError().toString());

        user.setText("olvido@nortavel.mx");
        main.findViewById(R.id.btnolvidastecontrasea).performClick();
        esperaToast("Se ha enviado a su email la contraseña de acceso.");
        assertTrue(servidor.correos().stream().anyMatch(c -> c.para.equals("olvido@nortavel.mx") && c.cuerpo.contains("secreta7")));

        user.setText("olvido.fb@nortavel.mx");
        main.findViewById(R.id.btnolvidastecontrasea).performClick();
        esperaToast("Su registro ha sido con su cuenta de Facebook, favor de obtener su password en el portal de Facebook.");

        user.setText("nadie@nortavel.mx");
        main.findViewById(R.id.btnolvidastecontrasea).performClick();
        esperaToast("El email no se encuentra registrado en el sistema.");
    }

    @Test
    public void facebookRegistraLaCuentaYCierraSuSesionDesdePerfil() {
        abreSesion();
        // The login button shows an AlertDialog with an EditText tagged email; its positive button
        // completes the Facebook sign-in.
        main.findViewById(R.id.login_button).performClick();
        AlertDialog cuentaFb = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) cuentaFb.getWindow().getDecorView().findViewWithTag("email")).setText("fb.user@nortavel.mx");
        cuentaFb.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        esperaToast("Su registro ha sido exitoso.");
        esperaHome();
        assertEquals("fb.user@nortavel.mx", perfil().getString("ID_EMAIL", ""));
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), perfil().getString("ID_FACEBOOK", ""));
        // registraUsuario returning false shows the account now exists on the server.
        assertFalse(servidor.registraUsuario("fb.user@nortavel.mx", "x"));
        assertEquals(token(), perfil().getString("ID_REG", ""));

        // Perfil's Cerrar sesión also ends the Facebook session.
        abreMenu(main, 8);
        main.findViewById(R.id.btnCerrarSesionIr).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSi).performClick();
        esperaHome();
        // The access token is cleared asynchronously, so it is waited for rather than checked
        // once.
        espera(() -> AccessToken.getCurrentAccessToken() == null);
        assertEquals("", perfil().getString("ID_EMAIL", null));
    }

    @Test
    public void googleCanceladoAvisaYLuegoRegistraLaCuentaYCierraSuSesion() {
        // With the credential service reported unavailable, the Google button is expected to show
        // an AlertDialog list of the device accounts.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        AccountManager cuentas = AccountManager.get(RuntimeEnvironment.getApplication());
        Account cuenta = new Account("google.user@gmail.com", "com.google");
        shadowOf(cuentas).addAccount(cuenta);
        // This user data is what ID_GMAIL must hold after sign-in.
        cuentas.setUserData(cuenta, "profilePictureUri", "https://lh3.googleusercontent.com/a/foto-google-user");
        abreSesion();

        main.findViewById(R.id.olayoutLogInGoogle).performClick();
        hojaGoogle().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        esperaToast("Inicio de sesión cancelada.");
        // reset clears the recorded dialogs, so hojaGoogle waits for the new sheet instead of
        // returning the cancelled one.
        ShadowAlertDialog.reset();

        main.findViewById(R.id.olayoutLogInGoogle).performClick();
        // Picks the only account added above.
        shadowOf(hojaGoogle()).clickOnItem(0);

        esperaToast("Su registro ha sido exitoso.");
        esperaHome();
        assertEquals("google.user@gmail.com", perfil().getString("ID_EMAIL", ""));
        assertEquals("https://lh3.googleusercontent.com/a/foto-google-user", perfil().getString("ID_GMAIL", ""));
        assertFalse(servidor.registraUsuario("google.user@gmail.com", "x"));
        assertEquals(token(), perfil().getString("ID_REG", ""));

        // Perfil's Cerrar sesión also clears the Google credential state.
        abreMenu(main, 8);
        main.findViewById(R.id.btnCerrarSesionIr).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSi).performClick();
        esperaHome();
        // Google sign-out leaves no token to watch, so it is confirmed by a log line with tag
        // Sesión and message Close.
        espera(() -> ShadowLog.getLogsForTag("Sesión").stream().anyMatch(l -> "Close".equals(l.msg)));
        assertEquals("", perfil().getString("ID_EMAIL", null));
    }
}
