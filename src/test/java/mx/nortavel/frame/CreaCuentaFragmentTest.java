/*
 * Tests account creation, reached from the drawer's session entry and its create-account button.
 * llena fills the three fields and presses register. The checks run in field order and stop at the
 * first field that fails, while a form that passes goes to the replacement server and ends with a
 * Toast. On success the screen saves the email and starts the add-car screen with isLogin "S". The
 * test also checks that the typed password appears in no request the server received.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Create account: from SesionFragment's button, RegistraUsuario, then the add-car screen. */
public class CreaCuentaFragmentTest extends AppTestBase {

    private CreaCuentaFragment abreCreaCuenta() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer position 1 shows the session view inside MainActivity, which holds the
        // create-account button.
        abreMenu(main, 1);
        main.findViewById(R.id.btnCreaCuenta).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreaCuentaFragment.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreaCuentaFragment.class, intent).setup().get();
    }

    private static void llena(CreaCuentaFragment crea, String email, String password, String confirma) {
        ((EditText) crea.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) crea.findViewById(R.id.txtPassword)).setText(password);
        ((EditText) crea.findViewById(R.id.txtConfirma)).setText(confirma);
        crea.findViewById(R.id.btnRegistro).performClick();
    }

    /**
     * Takes every started intent off the queue and says whether any was for the add-car screen;
     * intents with no component are skipped, and the queue is left empty.
     */
    private static boolean abrioAgregarAuto(CreaCuentaFragment crea) {
        for (Intent i; (i = shadowOf(crea).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AutosAgregarFragment.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void creaLaCuentaYAbreAgregarAuto() {
        CreaCuentaFragment crea = abreCreaCuenta();
        llena(crea, "nueva@nortavel.mx", "clave9", "clave9");

        // Registration finishes later, so the Toast is awaited before the started intent is read.
        esperaToast("Su registro ha sido exitoso.");
        Intent agregar = shadowOf(crea).getNextStartedActivity();
        assertEquals(AutosAgregarFragment.class.getName(), agregar.getComponent().getClassName());
        assertEquals("S", agregar.getStringExtra("isLogin"));
        assertEquals("nueva@nortavel.mx", RuntimeEnvironment.getApplication()
                .getSharedPreferences("loginVerifica", Context.MODE_PRIVATE).getString("ID_EMAIL", ""));
        // false means the server already knows this email, so the account was created there.
        assertFalse(servidor.registraUsuario("nueva@nortavel.mx", "otra"));
        // No request the server logged contains the typed password text.
        assertTrue(servidor.peticiones().stream().noneMatch(p -> p.contains("clave9")));
    }

    @Test
    public void revisaLosCamposYElCorreoYaRegistrado() {
        servidor.registraUsuario("repetida@nortavel.mx", "clave1");
        CreaCuentaFragment crea = abreCreaCuenta();
        EditText email = crea.findViewById(R.id.txtEmail);
        EditText password = crea.findViewById(R.id.txtPassword);

        // Each call fixes one more field, and the error moves on to the next field; "repetida@"
        // fails the email format check.
        llena(crea, "", "a", "a");
        assertEquals("Capture el Email", email.getError().toString());
        llena(crea, "repetida@", "a", "a");
        assertEquals("Email inválido, favor de verificar.", email.getError().toString());
        llena(crea, "repetida@nortavel.mx", "", "a");
        assertEquals("Capture el Password", password.getError().toString());
        llena(crea, "repetida@nortavel.mx", "a", "");
        assertEquals("Confirme su Password", ((EditText) crea.findViewById(R.id.txtConfirma)).getError().toString());
        llena(crea, "repetida@nortavel.mx", "a", "b");
        // A mismatch is reported on the password field, not on the confirmation field.
        assertEquals("El password capturado no coincide", password.getError().toString());
        // While the checks fail, the add-car screen is never started.
        assertFalse(abrioAgregarAuto(crea));

        llena(crea, "repetida@nortavel.mx", "clave2", "clave2");
        // A valid form reaches the server, which refuses the known email, and the add-car screen
        // is still not started.
        esperaToast("El email ya se encuentra registrado.");
        assertFalse(abrioAgregarAuto(crea));
    }
}
