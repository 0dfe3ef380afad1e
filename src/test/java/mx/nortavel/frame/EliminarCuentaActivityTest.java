/*
 * Drives the delete-account screen the way a user reaches it, and checks both outcomes against the
 * test server. abreEliminar stores a signed-in session for the given e-mail, opens Perfil from the
 * drawer, then the account properties screen, then EliminarCuentaActivity, building each activity
 * from the intent the previous one started. eliminaCon types a password, taps delete and accepts
 * the confirmation sheet. The tests call the server's registraUsuario both to create an account
 * and, through its boolean result, to learn whether the e-mail is still taken afterwards.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.nortaVelVariables;

/** Delete account: Perfil -> account properties -> EliminarCuentaActivity (DeleteUserAcount). */
public class EliminarCuentaActivityTest extends AppTestBase {

    private EliminarCuentaActivity abreEliminar(String email) {
        // The preferences are written with commit, not apply, so they are already on disk when
        // MainActivity is built on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE).edit()
                .putString("PRIMERA_VEZ", "N").putString("ID_EMAIL", email).putString("NU_AUTOS", "0").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer position 8 is Perfil, the same position MainActivityTest checks shows
        // PerfilFragment.
        abreMenu(main, 8);
        main.findViewById(R.id.olayoutPropiedadesCuenta).performClick();
        PropiedadesControlCuentaActivity propiedades = Robolectric.buildActivity(PropiedadesControlCuentaActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Checks that the seeded e-mail reached the properties screen before going on, so a
        // seeding problem fails here and not inside the deletion.
        assertEquals(email, ((TextView) propiedades.findViewById(R.id.lblCuentaEmail)).getText().toString());
        propiedades.findViewById(R.id.olayoutEliminarCuentaIr).performClick();
        return Robolectric.buildActivity(EliminarCuentaActivity.class,
                shadowOf(propiedades).getNextStartedActivity()).setup().get();
    }

    /**
     * Expects a fresh screen with no sheet open yet: the latest dialog is taken to be the
     * confirmation sheet, so any dialog shown later would receive the click instead.
     */
    private static void eliminaCon(EliminarCuentaActivity eliminar, String password) {
        ((EditText) eliminar.findViewById(R.id.txtPassword)).setText(password);
        eliminar.findViewById(R.id.olayoutEliminarCuenta).performClick();
        // The sheet's right-hand button (btnSi) reads "Aceptar".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSi).performClick();
    }

    @Test
    public void eliminaLaCuentaYReiniciaElInicio() {
        servidor.registraUsuario("borrar@nortavel.mx", "clave5");
        EliminarCuentaActivity eliminar = abreEliminar("borrar@nortavel.mx");

        eliminaCon(eliminar, "clave5");

        esperaToast("La cuenta se ha eliminado con éxito.");
        // On success the activity restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK, and the
        // session is cleared both in memory (usuario) and in the stored ID_EMAIL.
        Intent reinicio = shadowOf(eliminar).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reinicio.getComponent().getClassName());
        assertTrue((reinicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", nortaVelVariables.usuario);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE)
                .getString("ID_EMAIL", null));
        // The e-mail is free again on the server.
        assertTrue(servidor.registraUsuario("borrar@nortavel.mx", "nueva1"));
        // No request recorded by the server may carry the password as plain text.
        assertTrue(servidor.peticiones().stream().noneMatch(p -> p.contains("clave5")));

        // A Facebook account (LoginUser I, registered without a password) goes whatever is typed.
        new XMLParser().getXmlFromUrl(servidor.base() + "/WS_verificacion.asmx/LoginUser?xmlparam=<root><accion>I</accion>"
                + "<ID_EMAIL>borrar.fb@nortavel.mx</ID_EMAIL><NB_PASSWORD></NB_PASSWORD><NB_FUENTE>FaceBook</NB_FUENTE></root>");
        // Clears the first deletion's toast so that it cannot satisfy the wait for the second one.
        ShadowToast.reset();
        eliminaCon(abreEliminar("borrar.fb@nortavel.mx"), "cualquiera");
        esperaToast("La cuenta se ha eliminado con éxito.");
        assertTrue(servidor.registraUsuario("borrar.fb@nortavel.mx", "nueva1"));
    }

    @Test
    public void pideLaContrasenaYRechazaUnaIncorrecta() {
        servidor.registraUsuario("conservar@nortavel.mx", "clave5");
        EliminarCuentaActivity eliminar = abreEliminar("conservar@nortavel.mx");

        eliminar.findViewById(R.id.olayoutEliminarCuenta).performClick();
        TextInputLayout til = eliminar.findViewById(R.id.tilPassword);
        // Tapping delete with an empty field sets the required-field error on the TextInputLayout.
        assertEquals("La contraseña es un campo requerido", til.getError().toString());

        eliminaCon(eliminar, "otra");
        esperaToast("No fue posible eliminar la cuenta, valide su información.");
        // A wrong password leaves the user signed in, and registraUsuario returning false shows
        // the e-mail is still registered on the server.
        assertEquals("conservar@nortavel.mx", nortaVelVariables.usuario);
        assertFalse(servidor.registraUsuario("conservar@nortavel.mx", "x"));
    }
}
