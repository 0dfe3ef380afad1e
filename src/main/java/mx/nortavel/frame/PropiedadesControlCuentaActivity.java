/*
 * The e-mail is read once in onCreate from nortaVelVariables.usuario, so it is not refreshed if
 * that value changes while this screen stays open. The activity is itself the click listener and
 * dispatches on the view id. The up arrow only finishes it.
 */
package mx.nortavel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mx.nortavel.utilerias.nortaVelVariables;

/**
 * Account properties, opened from PerfilFragment: shows the signed-in e-mail, and its row opens
 * EliminarCuentaActivity.
 */
public class PropiedadesControlCuentaActivity extends AppCompatActivity implements View.OnClickListener {

    TextView lblCuentaEmail;
    LinearLayout olayoutEliminarCuentaIr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_propiedades_cuenta);

        // The custom bar view must be set before BarTitle is looked up in it.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
        txtTitle.setText("Propiedades de la cuenta");

        lblCuentaEmail = (TextView) findViewById(R.id.lblCuentaEmail);
        olayoutEliminarCuentaIr = (LinearLayout) findViewById(R.id.olayoutEliminarCuentaIr);

        // Shows whatever usuario holds at this moment; an empty value leaves the label blank.
        lblCuentaEmail.setText(nortaVelVariables.usuario);
        olayoutEliminarCuentaIr.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The id check lets one listener serve several views, even though only the delete row is
        // registered with it.
        if (view.getId() == R.id.olayoutEliminarCuentaIr) {
            Intent intent = new Intent(PropiedadesControlCuentaActivity.this, EliminarCuentaActivity.class);
            // NO_ANIMATION opens the delete screen without the usual transition. This screen stays
            // in the back stack beneath it, so going back returns here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }
}
