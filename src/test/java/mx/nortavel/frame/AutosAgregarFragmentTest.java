/*
 * Tests the add-car screen on its two ways in: from Mis autos' menu item, and started with isLogin
 * "S" as after account creation. Each test signs a user in with entraConAutos and fills the form.
 * It then waits on Toasts and on AutosFragmentTest's list helpers, because the save goes to the
 * replacement server and finishes later. The server's date is pinned to AutosFragmentTest's Monday
 * before each test, so day tabs and circulation labels come out the same on every run.
 */
package mx.nortavel.frame;

import static mx.nortavel.frame.AutosFragmentTest.fila;
import static mx.nortavel.frame.AutosFragmentTest.listaDelDia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mx.nortavel.utilerias.nortaVelVariables;

/** Add a car: from Mis autos' + button, and as after account creation (isLogin "S"). */
public class AutosAgregarFragmentTest extends AppTestBase {

    @Before
    public void fijaFecha() {
        servidor.setFecha(AutosFragmentTest.LUNES);
    }

    @After
    public void liberaFecha() {
        // Cleared after each test, so the pinned date does not carry into tests that do not set
        // one.
        servidor.setFecha(null);
    }

    /**
     * The generic findViewById returns the view already typed as EditText; an id of another view
     * type fails at the cast.
     */
    private static EditText campo(AutosAgregarFragment agregar, int id) {
        return agregar.findViewById(id);
    }

    @Test
    public void agregaUnAutoDesdeMisAutos() {
        entraConAutos("tcar.agrega@nortavel.mx", "123ABC");
        ActivityController<AutosFragment> control = Robolectric.buildActivity(AutosFragment.class).setup();
        AutosFragment autos = control.get();
        // Waits until today's tab shows the one seeded car, so the later count of 2 shows the new
        // car arrived.
        listaDelDia(autos, 0, 1);
        shadowOf(autos).clickMenuItem(R.id.btnAutoAgregar);
        // Paused while the add screen is in front, as when one activity starts another; it is
        // resumed below so Mis autos loads its list again.
        control.pause();

        // The intent Mis autos started is replayed into a real activity, so its extras reach the
        // add screen.
        AutosAgregarFragment agregar = Robolectric.buildActivity(AutosAgregarFragment.class,
                shadowOf(autos).getNextStartedActivity()).setup().get();
        campo(agregar, R.id.txtMarca).setText("Nissan");
        campo(agregar, R.id.txtModelo).setText("Versa");
        campo(agregar, R.id.txtAnio).setText("2020");
        // Typed in lowercase; the new row below shows 456DEF, so the plate is stored in capitals.
        campo(agregar, R.id.txtPlacas).setText("456def");
        campo(agregar, R.id.txtRef).setText("Azul");
        ((RadioButton) agregar.findViewById(R.id.rdb2)).setChecked(true);
        agregar.findViewById(R.id.btnAgregar).performClick();
        // Finishing and the counts are checked only after the success Toast, because the save
        // completes on another thread.
        esperaToast("Se ha registrado correctamente el auto.");
        assertTrue(agregar.isFinishing());
        // The count goes from 1 to 2, both in nortaVelVariables and in the loginVerifica
        // preferences.
        assertEquals("2", nortaVelVariables.nuAutos);
        assertEquals("2", RuntimeEnvironment.getApplication()
                .getSharedPreferences("loginVerifica", Context.MODE_PRIVATE).getString("NU_AUTOS", ""));

        control.resume();
        // With two cars in today's tab, row 1 is the new one; on the pinned Monday it does not
        // circulate, unlike 123ABC.
        View nuevo = fila(listaDelDia(autos, 0, 2), 1);
        assertEquals("Nissan Versa 2020", texto(nuevo, R.id.lblModeloMarca));
        assertEquals("456DEF", texto(nuevo, R.id.lblPlacas));
        assertEquals("Hoy No Circulas", texto(nuevo, R.id.lblCircula));
    }

    @Test
    public void revisaLosCamposConfirmaPlacasDe5YRespetaLaNegativa() {
        entraConAutos("tcar.revisa@nortavel.mx");
        // isLogin "S" opens the screen the way account creation does.
        Intent trasCrearCuenta = new Intent(RuntimeEnvironment.getApplication(), AutosAgregarFragment.class)
                .putExtra("isLogin", "S");
        AutosAgregarFragment agregar = Robolectric.buildActivity(AutosAgregarFragment.class, trasCrearCuenta)
                .setup().get();
        View boton = agregar.findViewById(R.id.btnAgregar);

        // The checks in field order: each stops at its field.
        Object[][] pasos = {
                {R.id.txtMarca, "Capture la Marca", "Nissan"},
                {R.id.txtModelo, "Capture el Modelo", "Tsuru"},
                {R.id.txtAnio, "Capture el Año", "2010"},
                {R.id.txtPlacas, "Capture la Placa", "12AB"},
                {R.id.txtPlacas, "Placa No Válida", "ABCDEF"},
                {R.id.txtRef, "Capture la Referencia", "Blanco"},
        };
        // Each click must stop at the first empty or invalid field: that field gets the error text
        // and takes focus, and the step then fills it so the next click reaches the next check.
        // The plate field comes up twice: "12AB" gets past the empty check but is refused as
        // invalid, then "ABCDEF" passes the form.
        for (Object[] paso : pasos) {
            boton.performClick();
            EditText campo = campo(agregar, (Integer) paso[0]);
            // String.valueOf turns a missing error into "null", so a field with no error fails
            // with a readable message.
            assertEquals(paso[1], String.valueOf(campo.getError()));
            assertTrue(campo.hasFocus());
            campo.setText((String) paso[2]);
        }
        ((RadioButton) agregar.findViewById(R.id.rdb1)).setChecked(true);

        // The server refuses the plate: its NB_ERROR, and the plate field is marked.
        boton.performClick();
        // ABCDEF passes the form but not the server, whose message arrives as a Toast.
        esperaToast("Placa no válida");
        assertEquals("Placa No Válida", String.valueOf(campo(agregar, R.id.txtPlacas).getError()));

        // Five characters: disability plates are confirmed first; No sends nothing.
        campo(agregar, R.id.txtPlacas).setText("123ab");
        boton.performClick();
        Dialog confirma = ShadowDialog.getLatestDialog();
        assertEquals("Las placas que ha ingresado son de discapacidad, ¿Está seguro de continuar?",
                ((TextView) confirma.findViewById(R.id.txtPregunta)).getText().toString());
        confirma.findViewById(R.id.btnNo).performClick();
        assertFalse(confirma.isShowing());
        // Nothing was sent: the count is still 0, because entraConAutos was given no plates.
        assertEquals("0", nortaVelVariables.nuAutos);

        // The second try keeps 123ab in the field, and Yes lets the car be saved.
        boton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSi).performClick();
        esperaToast("Se ha registrado correctamente el auto.");
        assertTrue(agregar.isFinishing());
        assertEquals("1", nortaVelVariables.nuAutos);
        // The server now holds 123AB in capitals, so adding it again directly is refused as a
        // duplicate.
        assertEquals("La placa ya se encuentra registrada en tus autos.",
                servidor.agregaAuto("tcar.revisa@nortavel.mx", "123AB", "Nissan", "Tsuru", "2010", "Blanco", "1"));

        // After account creation, Back leads to Mis autos.
        AutosAgregarFragment otra = Robolectric.buildActivity(AutosAgregarFragment.class, trasCrearCuenta)
                .setup().get();
        // With isLogin "S", Back finishes the screen and also starts Mis autos.
        otra.onBackPressed();
        assertTrue(otra.isFinishing());
        assertEquals(AutosFragment.class.getName(),
                shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
    }
}
