/*
 * Exercises the feedback form at drawer entry 9: the checks shown as EditText errors, a send
 * verified against the mail the test server records, a failed send once the server address is
 * broken, and a screen rotation while a send is in flight. Each test writes PRIMERA_VEZ as N
 * before building MainActivity. Each test also takes servidor.correos().size() before clicking, so
 * that only mail caused by the click counts.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import mx.nortavel.stubs.ReplacementServer;
import mx.nortavel.utilerias.nortaVelVariables;

/** Onclick feedback: drawer -> Onclick, the form's checks, the send and its failure. */
public class OnclickFragmentTest extends AppTestBase {

    @Test
    public void revisaElFormularioYElServidorGuardaElComentario() {
        RuntimeEnvironment.getApplication().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE)
                .edit().putString("PRIMERA_VEZ", "N").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abreMenu(main, 9);
        EditText email = main.findViewById(R.id.txtEmail);
        EditText comentarios = main.findViewById(R.id.txtComentarios);
        // Baseline count: the three invalid submissions below must leave it unchanged.
        int enviados = servidor.correos().size();

        // Errors come in order, email empty, then email format, then comments empty, so each one
        // shows only once the fields before it are valid.
        comentarios.setText("Buena app");
        main.findViewById(R.id.btnEnviar).performClick();
        assertEquals("Favor de Capturar su Email.", String.valueOf(email.getError()));
        email.setText("no es correo");
        main.findViewById(R.id.btnEnviar).performClick();
        assertEquals("Email inválido, favor de verificar.", String.valueOf(email.getError()));
        email.setText("opina@nortavel.test");
        comentarios.setText("");
        main.findViewById(R.id.btnEnviar).performClick();
        assertEquals("Favor de Capturar sus Comentarios.", String.valueOf(comentarios.getError()));
        assertEquals(enviados, servidor.correos().size());

        // The & and < characters check that the comment reaches the end of the mail body
        // unaltered.
        comentarios.setText("Rápida & útil <3");
        main.findViewById(R.id.btnEnviar).performClick();
        esperaToast("Sus comentarios han sido enviados.");
        // A successful send clears both fields.
        assertEquals("", email.getText().toString());
        assertEquals("", comentarios.getText().toString());
        ReplacementServer.Correo correo = servidor.correos().get(servidor.correos().size() - 1);
        assertTrue(correo.cuerpo, correo.cuerpo.contains("opina@nortavel.test") && correo.cuerpo.endsWith("Rápida & útil <3"));

        // With the server unreachable the send fails with a toast, and the comment stays in place
        // for another try.
        nortaVelVariables.setServidor("http://localhost:1");
        email.setText("opina@nortavel.test");
        comentarios.setText("Otra opinión");
        main.findViewById(R.id.btnEnviar).performClick();
        esperaToast("Ocurrió un error al procesar la acción.");
        assertEquals("Otra opinión", comentarios.getText().toString());
    }

    @Test
    public void unGiroDuranteElEnvioNoCierraLaApp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE)
                .edit().putString("PRIMERA_VEZ", "N").commit();
        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class).setup();
        abreMenu(pantalla.get(), 9);
        ((EditText) pantalla.get().findViewById(R.id.txtEmail)).setText("opina@nortavel.test");
        ((EditText) pantalla.get().findViewById(R.id.txtComentarios)).setText("Enviado al girar");
        int enviados = servidor.correos().size();
        pantalla.get().findViewById(R.id.btnEnviar).performClick();
        // recreate destroys and rebuilds the activity while the send is pending. The test waits
        // for the server to get the mail, then drains the main looper so any reply handling runs;
        // it passes if nothing throws and the new instance still has its button.
        pantalla.recreate();
        espera(() -> servidor.correos().size() > enviados);
        ShadowLooper.idleMainLooper();
        assertNotNull(pantalla.get().findViewById(R.id.btnEnviar));
    }
}
