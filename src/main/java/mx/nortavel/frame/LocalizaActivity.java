/*
 * Shows a menu of three tappable rows (gas stations, hospitals and Gruas), and each row opens the
 * same map screen, which is told what to look for through two string extras, "type" and
 * "localiza". The action bar gets a custom title view and an up arrow, and the up arrow closes
 * this screen.
 */
package mx.nortavel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LocalizaActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout olayoutGasolineras;
    LinearLayout olayoutHospitales;
    LinearLayout olayoutGruas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_localiza);
        // getSupportActionBar returns null when the theme has no action bar; then the custom title
        // and the up arrow are skipped, but the rows still work.
        if (getSupportActionBar() != null) {
            //usamos la action bar para mostrar la vista actual

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title TextView is looked up inside the inflated custom view, so setCustomView
            // must run before getCustomView.
            View view = getSupportActionBar().getCustomView();
            TextView text = (TextView) view.findViewById(R.id.BarTitle);
            text.setText("Localiza");
        }


        // The casts assume the layout declares these ids as LinearLayouts; all three rows share
        // this activity as their click listener, and onClick tells them apart by view id.
        olayoutGasolineras=(LinearLayout) findViewById(R.id.layoutGasolineras);
        olayoutHospitales=(LinearLayout) findViewById(R.id.layoutHospitales);
        olayoutGruas=(LinearLayout)findViewById(R.id.layoutGruas);
        olayoutGasolineras.setOnClickListener(this);
        olayoutHospitales.setOnClickListener(this);
        olayoutGruas.setOnClickListener(this);




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the id reported by the up arrow enabled in onCreate; any other item
        // is passed on to the default handling.
        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The gas-station and hospital rows put the search kind in "type" and leave "localiza"
        // empty, while the Gruas row does the reverse, so only one of the two extras is filled for
        // any row.
        if (v.getId() == R.id.layoutGasolineras) {
            Intent intent = new Intent(this,MapaLocalizacionFragment.class);
            intent.putExtra("type", "gas_station");
            intent.putExtra("localiza", "");
            // FLAG_ACTIVITY_NO_ANIMATION makes the map screen appear without the usual transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        if (v.getId() == R.id.layoutHospitales) {
            Intent intent = new Intent(this,MapaLocalizacionFragment.class);
            intent.putExtra("type", "hospital");
            intent.putExtra("localiza", "");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        if (v.getId() == R.id.layoutGruas) {
            Intent intent = new Intent(this,MapaLocalizacionFragment.class);
            intent.putExtra("type", "");
            intent.putExtra("localiza", "Gruas");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }
}
