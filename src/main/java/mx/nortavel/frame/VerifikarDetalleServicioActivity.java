/*
 * Fills a fixed set of labels from a JSON object that arrives as a string extra. getInformation
 * parses the extra once in onCreate, after every label has been found, and reads each field
 * through getValuesObject. Because that helper turns a missing field into an empty string, a label
 * with a missing field keeps only its prefix. If parsing fails, execution stops at the first line
 * and all labels stay as laid out.
 */
package mx.nortavel.frame;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Shows one Verifickar service ticket, passed by CustomBaseAdapterServicios as the
 * "paramsServicio" JSON extra.
 */
public class VerifikarDetalleServicioActivity extends AppCompatActivity {

    TextView lblServicio, lblEstatus, lblAuto, lblPlacas, lblCita, lblFechaServicio, lblDetalleEstatus,
            lblConductor, lblCalificacion, lblCalificacionS, lblRecoger, lblEntrega;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_verifikar_detalle_servicio);

        // The custom bar view must be set before BarTitle is looked up in it.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.BarTitle)).setText("Detalle del servicio");

        // The labels must be found before getInformation runs, because it writes into all of them.
        lblServicio = findViewById(R.id.lblServicio);
        lblEstatus = findViewById(R.id.lblEstatus);
        lblAuto = findViewById(R.id.lblAuto);
        lblPlacas = findViewById(R.id.lblPlacas);
        lblCita = findViewById(R.id.lblCita);
        lblFechaServicio = findViewById(R.id.lblFechaServicio);
        lblDetalleEstatus = findViewById(R.id.lblDetalleEstatus);
        lblConductor = findViewById(R.id.lblConductor);
        lblCalificacion = findViewById(R.id.lblCalificacion);
        lblCalificacionS = findViewById(R.id.lblCalificacionS);
        lblRecoger = findViewById(R.id.lblRecoger);
        lblEntrega = findViewById(R.id.lblEntrega);

        getInformation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getInformation() {
        try {
            // If the extra cannot be parsed, the catch leaves every label as laid out.
            JSONObject paramsServicio = new JSONObject(getIntent().getStringExtra("paramsServicio"));

            // Each label gets a fixed prefix plus the field's text. An absent field shows the bare
            // prefix, so a missing ID_Placas gives "Placas: " with nothing after it.
            lblServicio.setText("Ticket de Servicio: " + getValuesObject(paramsServicio, "ID_Servicio"));
            lblEstatus.setText(getValuesObject(paramsServicio, "ST_Servicio"));
            lblAuto.setText(getValuesObject(paramsServicio, "NB_Modelo"));
            lblPlacas.setText("Placas: " + getValuesObject(paramsServicio, "ID_Placas"));
            lblCita.setText("Cita: " + getValuesObject(paramsServicio, "NB_Cita"));
            lblFechaServicio.setText("Fecha del servicio: " + getValuesObject(paramsServicio, "FH_Servicio"));
            lblDetalleEstatus.setText("Estatus: " + getValuesObject(paramsServicio, "NB_Estatus"));
            lblConductor.setText("Conductor: " + getValuesObject(paramsServicio, "NB_Conductor"));
            lblCalificacion.setText("Calificación: " + getValuesObject(paramsServicio, "NU_Calificacion"));
            lblCalificacionS.setText("Calificación del servicio: " + getValuesObject(paramsServicio, "NU_CalificacionS"));
            // Pickup and delivery points are shown as raw latitude and longitude text. With both
            // keys missing, the label reads just ", ".
            lblRecoger.setText(getValuesObject(paramsServicio, "NB_LatR") + ", " + getValuesObject(paramsServicio, "NB_LngR"));
            lblEntrega.setText(getValuesObject(paramsServicio, "NB_LatE") + ", " + getValuesObject(paramsServicio, "NB_LngE"));

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Never returns null. A null object, a missing key or a getString failure all yield "".
     */
    public String getValuesObject(JSONObject other, String key) {
        String result = "";

        if (other != null) {
            // has() is checked first because getString throws on a missing key. A value that is
            // present but not a string is turned into text by getString, so the number 5 becomes
            // "5".
            try {
                if (other.has(key))
                    result = other.getString(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
