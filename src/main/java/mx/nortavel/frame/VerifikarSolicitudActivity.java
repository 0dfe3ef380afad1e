/*
 * Collects the contact, date and time for a service of one car and hands them on as JSON. onCreate
 * binds the views, routes taps on the date, the time and Continuar to onClick, and calls
 * CargaInformacionAuto. That method splits the shared nortaVelVariables.placa string into the car
 * fields and fills in the email with the user name. The date and time come from picker dialogs.
 * Continuar checks the fields in a fixed order, and only when every check passes does openActivity
 * build the JSON with sendParams and launch the next screen.
 */
package mx.nortavel.frame;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import mx.nortavel.utilerias.nortaVelVariables;

import org.json.JSONObject;

/**
 * Form for a Verifickar service of the car picked in VerifikarAutosDetalleActivity (passed through
 * nortaVelVariables.placa). The name, email, phone, date and time entered here travel on as the
 * "paramsServicio" JSON extra to VerifickarAgregaUbicacionesActivity, which adds the places, and
 * then to VerifickarDetallesSolicitud, which shows and submits them.
 */
public class VerifikarSolicitudActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Car fields parsed from nortaVelVariables.placa. They stay empty if parsing fails, and
     * sendParams sends them as they are.
     */
    String Marca = "";
    String Modelo = "";
    String Anio = "";
    String Placas = "";
    String Referencia = "";
    String Holograma = "";

    /**
     * Labels filled once by CargaInformacionAuto and not changed afterwards.
     */
    TextView lblDatosAuto;
    TextView lblReferencia;
    TextView lblPlacas;
    TextView lblHolograma;

    /**
     * Inputs read by the checks in onClick and by sendParams.
     */
    EditText txtNombre;
    EditText txtEmail;
    EditText txtTelefono;
    EditText txtFecha;
    EditText txtHora;

    Button btnContinuar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_verifikar_solicitud);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.BarTitle)).setText("Solicitar Verifickar");

        //Enlazamos variables a controles
        lblDatosAuto    = (TextView) findViewById(R.id.txtDatosAuto);
        lblReferencia   = (TextView) findViewById(R.id.txtReferencia);
        lblPlacas       = (TextView) findViewById(R.id.txtPlacas);
        lblHolograma    = (TextView) findViewById(R.id.txtHolograma1);

        txtNombre       = (EditText) findViewById(R.id.txtNombre);
        txtEmail        = (EditText) findViewById(R.id.txtEmail);
        txtTelefono     = (EditText) findViewById(R.id.txtTelefono);
        txtFecha        = (EditText) findViewById(R.id.txtFecha);
        txtHora         = (EditText) findViewById(R.id.txtHora);

        btnContinuar    = (Button) findViewById(R.id.btnContinuar);

        // The date and time are picked from dialogs, not typed.
        txtFecha.setOnClickListener(this);
        txtHora.setOnClickListener(this);
        btnContinuar.setOnClickListener(this);

        // Called after the views are bound, because it writes into the labels and txtEmail.
        CargaInformacionAuto();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        // One listener serves three controls, told apart by view id.
        if (v.getId() == R.id.txtFecha) {
            muestraFecha();
        }
        else if (v.getId() == R.id.txtHora) {
            muestraHora();
        }
        else if (v.getId() == R.id.btnContinuar) {
            // Checks run in order and stop at the first failure, as in TutrankySolicitudActivity.
            if (txtNombre.getText().toString().equals("")) {
                txtNombre.setError("El nombre es un campo requerido");
                txtNombre.requestFocus();
                return;
            }

            if (txtEmail.getText().toString().equals("")) {
                txtEmail.setError("El Email es un campo requerido");
                txtEmail.requestFocus();
                return;
            }

            // The email is trimmed before it is matched, so surrounding spaces do not fail it, and
            // sendParams sends it trimmed as well.
            if (!validEmail(txtEmail.getText().toString().trim())) {
                txtEmail.setError("Email inválido, favor de verificar.");
                txtEmail.requestFocus();
                return;
            }

            if (txtTelefono.getText().toString().equals("")) {
                txtTelefono.setError("El teléfono es un campo requerido");
                txtTelefono.requestFocus();
                return;
            }

            // Only the length of the untrimmed text is checked: "55 1234 567" (11 characters)
            // passes and "555123456" (9) fails.
            if (txtTelefono.getText().length() < 10) {
                txtTelefono.setError("El teléfono debe ser a 10 caracteres");
                txtTelefono.requestFocus();
                return;
            }

            // The date and time can only be set through the pickers, so these checks catch a form
            // where a picker was never used.
            if (txtFecha.getText().toString().equals("")) {
                txtFecha.setError("La fecha es un campo requerido");
                txtFecha.requestFocus();
                return;
            }

            if (txtHora.getText().toString().equals("")) {
                txtHora.setError("La hora es un campo requerido");
                txtHora.requestFocus();
                return;
            }

            // Reached only when every check above has passed.
            openActivity(this, VerifickarAgregaUbicacionesActivity.class);
        }
    }

    public void CargaInformacionAuto() {
        try {
            // placa holds the car as "[marca, modelo, año, placas, referencia, holograma]" (see
            // CustomBaseAdapterNuevaSolicitud). With fewer fields the index error is swallowed,
            // the labels stay empty and placa is kept.
            String[] datos  = nortaVelVariables.placa.split(",");
            // Example: "[MarcaA, ModeloB, 2019, ABC123, 77, 2]" gives Marca "MarcaA", Anio "2019",
            // Placas "ABC123", Referencia "77" and Holograma "2". A comma inside a field shifts
            // every later field, and parts after the sixth are ignored.
            Marca           = datos[0].replace("[", "").trim();
            Modelo          = datos[1].trim();
            Anio            = datos[2].trim();
            Placas          = datos[3].trim();
            Referencia      = datos[4].trim();
            Holograma       = datos[5].replace("]", "").trim();

            lblDatosAuto.setText(Marca + " " + Modelo + " " + Anio);
            lblPlacas.setText("Placas: " + Placas);
            lblReferencia.setText("Referencia: " + Referencia);
            lblHolograma.setText("Holograma: " + Holograma);
            // The user name fills the email field, and onClick then checks it against the email
            // pattern like a typed value.
            txtEmail.setText(nortaVelVariables.usuario);
            // Cleared only after a full parse, so the vehicle data is used once.
            nortaVelVariables.placa = "";
        }
        catch (Exception exec) {}
    }

    /**
     * Writes the picked date as DD-MM-YYYY, the form VerifickarDetallesSolicitud shows and reorders
     * for FH_CITA.
     */
    private void muestraFecha() {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on today's date. DatePicker months start at 0, hence month + 1:
        // dayOfMonth 5 and month 2 print as "05-03-" followed by the four-digit year. Locale.US
        // keeps the digits ASCII on any device locale.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                txtFecha.setError(null);
                txtFecha.setText(String.format(Locale.US, "%02d-%02d-%04d", dayOfMonth, month + 1, year));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Writes the picked time as HH:mm (24 hours).
     */
    private void muestraHora() {
        Calendar calendar = Calendar.getInstance();
        // The final true selects a 24-hour dialog; hour 9 and minute 5 print as "09:05".
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                txtHora.setError(null);
                txtHora.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    private boolean validEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return pattern.matcher(email).matches();
    }

    /**
     * The form is finished after the launch, as the later steps of the request do.
     */
    private void openActivity(Activity activity, Class<?> cls) {
        Intent newActivity = new Intent(activity, cls);
        newActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // sendParams runs here, after validation, so it reads the final field values; if building
        // the JSON failed, the extra is an empty string.
        newActivity.putExtra("paramsServicio", sendParams());
        activity.startActivity(newActivity);
        activity.finish();
    }

    /**
     * Builds the paramsServicio JSON with the keys VerifickarDetallesSolicitud reads. If a put
     * fails, an empty string is returned.
     */
    private String sendParams() {
        // Starting from "" means a JSON failure still yields a non-null extra.
        String result = "";

        try {
            JSONObject paramsServicio = new JSONObject();

            // The three car fields are joined with spaces, e.g. "MarcaA ModeloB 2019". Referencia
            // is not sent.
            paramsServicio.put("NB_Modelo", Marca + " " + Modelo + " " + Anio);
            paramsServicio.put("ID_Placas", Placas);
            paramsServicio.put("NB_Holograma", Holograma);
            paramsServicio.put("NB_Nombre", txtNombre.getText().toString().trim());
            paramsServicio.put("NB_Correo", txtEmail.getText().toString().trim());
            paramsServicio.put("NB_Telefono", txtTelefono.getText().toString().trim());
            paramsServicio.put("NB_Cita", txtFecha.getText().toString().trim());
            paramsServicio.put("NB_Hora", txtHora.getText().toString().trim());

            result = paramsServicio.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
