/*
 * Tests Mis autos, which lists a user's cars in seven day tabs, together with the sheet shown when
 * there are no cars and the per-car sheet used to edit or delete. Each day tab is a fragment
 * tagged "f" plus its position. listaDelDia polls until that fragment's list has the expected
 * number of rows, and fila builds a row view from the adapter so its labels can be read. The
 * server date is pinned to LUNES around every test, so tab labels, subtitles and rest days are the
 * same on each run; AutosAgregarFragmentTest shares this constant and both helpers.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mx.nortavel.utilerias.nortaVelVariables;

/** Mis autos: the cars by day, the no-cars sheet, and a car's sheet to edit or delete it. */
public class AutosFragmentTest extends AppTestBase {

    /** Monday 12 May 2025: the tabs run LU ... DO; plates ending in 3 rest on Wednesday. */
    static final LocalDate LUNES = LocalDate.of(2025, 5, 12);

    @Before
    public void fijaFecha() {
        servidor.setFecha(LUNES);
    }

    @After
    public void liberaFecha() {
        servidor.setFecha(null);
    }

    /** Waits until the day tab at this position lists that many cars, and returns its list. */
    static ListView listaDelDia(AutosFragment autos, int dia, int cuantos) {
        // A one-element array lets the lambda hand the list out; it holds the last list seen, and
        // that list matches once the wait ends.
        ListView[] lista = new ListView[1];
        espera(() -> {
            Fragment f = autos.getSupportFragmentManager().findFragmentByTag("f" + dia);
            // A tab that has not been shown may have no fragment or no view yet, so both are
            // checked before the list is read.
            if (f == null || f.getView() == null) {
                return false;
            }
            lista[0] = f.getView().findViewById(R.id.listaAutos);
            // The row count must match exactly; a null adapter means the list has not loaded.
            return lista[0].getAdapter() != null && lista[0].getAdapter().getCount() == cuantos;
        });
        return lista[0];
    }

    static View fila(ListView lista, int i) {
        // A null convertView makes the adapter inflate a fresh row, whatever is on screen.
        return lista.getAdapter().getView(i, null, lista);
    }

    @Test
    public void misAutosDesdeElInicioPorDia() {
        entraConAutos("tcar.lista@nortavel.mx", "123ABC");
        // Starts from the main screen's Mis autos tile to check that path, then replays the intent
        // it started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutAutos).performClick();
        // The start may come later, so this polls with peek, which leaves the intent in place for
        // getNextStartedActivity.
        espera(() -> shadowOf(main).peekNextStartedActivity() != null);
        AutosFragment autos = Robolectric.buildActivity(AutosFragment.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Row 0 of Monday's tab is the only seeded car; its make, model, year, plate and color are
        // the ones entraConAutos stored.
        View hoy = fila(listaDelDia(autos, 0, 1), 0);
        assertEquals("Chevrolet Aveo 2015", texto(hoy, R.id.lblModeloMarca));
        assertEquals("123ABC", texto(hoy, R.id.lblPlacas));
        assertEquals("Gris", texto(hoy, R.id.lblReferencia));
        assertEquals("Marzo - Abril y Septiembre - Octubre", texto(hoy, R.id.lblVerifica));
        assertEquals("Hoy Circulas", texto(hoy, R.id.lblCircula));
        assertEquals("1", texto(hoy, R.id.lblHolograma).trim());
        assertEquals(Color.parseColor("#E53935"),
                ((CardView) hoy.findViewById(R.id.cardContentColor)).getCardBackgroundColor().getDefaultColor());
        // The subtitle is the pinned server date in long Spanish form.
        assertEquals("Lunes, 12 de mayo de 2025", autos.getSupportActionBar().getSubtitle());

        // Seven tabs starting on the server's today.
        String[] dias = {"LU", "MA", "MI", "JU", "VI", "SA", "DO"};
        assertEquals(7, autos.tabLayout.getTabCount());
        for (int i = 0; i < 7; i++) {
            assertEquals(dias[i], autos.tabLayout.getTabAt(i).getText().toString());
        }

        // Tab 2 is Wednesday 14 May, when this car does not circulate; the subtitle can change
        // after the list does, so it is polled.
        autos.tabLayout.getTabAt(2).select();
        View miercoles = fila(listaDelDia(autos, 2, 1), 0);
        assertEquals("Hoy No Circulas", texto(miercoles, R.id.lblCircula));
        espera(() -> "Miércoles, 14 de mayo de 2025".equals(autos.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void sinAutosMuestraLaHojaInformativaALos5Segundos() {
        entraConAutos("tcar.sinautos@nortavel.mx");
        // Robolectric's first screen of a run can take longer than the sheet's 5 s: the user opens
        // Mis autos once, leaves (its timer is cancelled) and comes back.
        Robolectric.buildActivity(AutosFragment.class).setup().destroy();
        AutosFragment autos = Robolectric.buildActivity(AutosFragment.class).setup().get();
        // Today's list must finish loading, empty, before the sheet is awaited.
        listaDelDia(autos, 0, 0);

        // Polled until the sheet is showing; espera's 15 s limit is longer than the sheet's 5 s
        // delay.
        espera(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog hoja = ShadowDialog.getLatestDialog();
        // The sheet names the empty day, LU for the pinned Monday.
        assertEquals("LU", ((TextView) hoja.findViewById(R.id.lblDiaTitle)).getText().toString());
        hoja.findViewById(R.id.olayoutCloseView).performClick();
        assertFalse(hoja.isShowing());
    }

    /** Opens the car's sheet from its row and taps one of its buttons. */
    private static void hojaDelAuto(ListView lista, int boton) {
        // Clicking the row's card opens the car's sheet as a dialog, and the button is then looked
        // up in that latest dialog.
        fila(lista, 0).findViewById(R.id.cardList).performClick();
        ShadowDialog.getLatestDialog().findViewById(boton).performClick();
    }

    @Test
    public void editaUnAuto() {
        entraConAutos("tcar.edita@nortavel.mx", "456DEF");
        ActivityController<AutosFragment> control = Robolectric.buildActivity(AutosFragment.class).setup();
        AutosFragment autos = control.get();
        hojaDelAuto(listaDelDia(autos, 0, 1), R.id.btnEdit);
        // Paused while the edit screen is in front; resuming it below makes the list load again.
        control.pause();

        AutosEditarFragment editar = Robolectric.buildActivity(AutosEditarFragment.class,
                shadowOf(autos).getNextStartedActivity()).setup().get();
        EditText anio = editar.findViewById(R.id.txtAnio);
        EditText placas = editar.findViewById(R.id.txtPlacas);
        assertEquals("Chevrolet", ((EditText) editar.findViewById(R.id.txtMarca)).getText().toString());
        assertEquals("Aveo", ((EditText) editar.findViewById(R.id.txtModelo)).getText().toString());
        assertEquals("2015", anio.getText().toString());
        assertEquals("Gris", ((EditText) editar.findViewById(R.id.txtRef)).getText().toString());
        assertEquals("456DEF", placas.getText().toString());
        // The plate is shown but its field is disabled, while the other fields stay editable.
        assertFalse(placas.isEnabled());
        // rdb1 is checked for the car seeded with last field "1".
        assertTrue(((RadioButton) editar.findViewById(R.id.rdb1)).isChecked());

        ((EditText) editar.findViewById(R.id.txtModelo)).setText("Sonic");
        ((RadioButton) editar.findViewById(R.id.rdb0)).setChecked(true);
        editar.findViewById(R.id.btnAceptar).performClick();
        esperaToast("Se modifico el auto correctamente.");
        assertTrue(editar.isFinishing());

        control.resume();
        // The row text is polled because the list can show the old data first, and the count alone
        // would already match.
        espera(() -> texto(fila(listaDelDia(autos, 0, 1), 0), R.id.lblModeloMarca).equals("Chevrolet Sonic 2015"));
        assertEquals("Hoy Circulas", texto(fila(listaDelDia(autos, 0, 1), 0), R.id.lblCircula));
    }

    @Test
    public void eliminaUnAutoTrasConfirmar() {
        String email = "tcar.elimina@nortavel.mx";
        entraConAutos(email, "789GHI");
        AutosFragment autos = Robolectric.buildActivity(AutosFragment.class).setup().get();
        // Tuesday's tab is loaded before the delete, then the user goes back to Monday.
        autos.tabLayout.getTabAt(1).select();
        listaDelDia(autos, 1, 1);
        autos.tabLayout.getTabAt(0).select();
        // Back on Monday's tab; lista is kept to check that it changes in place after the delete.
        ListView lista = listaDelDia(autos, 0, 1);

        hojaDelAuto(lista, R.id.btnEliminar);
        Dialog confirma = ShadowDialog.getLatestDialog();
        assertEquals("¿Está Seguro de Eliminar el Auto?.",
                ((TextView) confirma.findViewById(R.id.txtPregunta)).getText().toString());
        // No closes the confirmation and the row stays.
        confirma.findViewById(R.id.btnNo).performClick();
        assertFalse(confirma.isShowing());
        assertEquals(1, lista.getAdapter().getCount());

        hojaDelAuto(lista, R.id.btnEliminar);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSi).performClick();
        esperaToast("Se ha eliminado el auto, correctamente.");
        // The same adapter now has no rows, without selecting the tab again.
        assertEquals(0, lista.getAdapter().getCount());
        // Tuesday's tab, loaded before the delete, must also end up empty.
        autos.tabLayout.getTabAt(1).select();
        listaDelDia(autos, 1, 0);
        // The count goes from 1 to 0, both in nortaVelVariables and in the preferences.
        assertEquals("0", nortaVelVariables.nuAutos);
        assertEquals("0", RuntimeEnvironment.getApplication()
                .getSharedPreferences("loginVerifica", Context.MODE_PRIVATE).getString("NU_AUTOS", ""));
        // Gone from the server: the same plate can be added again.
        assertEquals("", servidor.agregaAuto(email, "789GHI", "Chevrolet", "Aveo", "2015", "Gris", "1"));
    }
}
