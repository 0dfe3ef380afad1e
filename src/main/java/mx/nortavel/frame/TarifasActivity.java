package mx.nortavel.frame;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the fixed tariffs layout under the custom action-bar title "Tarifas", with an up arrow
 * that closes the screen.
 */
public class TarifasActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_tarifas);

        // No null check, so the theme must supply an action bar or this line throws a
        // NullPointerException.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
        txtTitle.setText("Tarifas");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow ends this activity; any other menu item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
