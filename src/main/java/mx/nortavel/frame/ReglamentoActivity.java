/*
 * Lists traffic-regulation cards for five states, each opening a fixed web address in an external
 * viewer. The action-bar up arrow closes the activity.
 */
package mx.nortavel.frame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class ReglamentoActivity extends AppCompatActivity implements View.OnClickListener {

    CardView cardReglamentoCDMX;
    CardView cardReglamentoEDOMEX;
    CardView cardReglamentoMorelos;
    CardView cardReglamentoPuebla;
    CardView cardReglamentoTlaxcala;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_reglamento);

        // getSupportActionBar() is used without a null check, so the activity's theme must supply
        // an action bar. The custom layout must also contain BarTitle.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
        txtTitle.setText("Reglamento");

        cardReglamentoCDMX = (CardView) findViewById(R.id.cardReglamentoCDMX);
        cardReglamentoEDOMEX = (CardView) findViewById(R.id.cardReglamentoEDOMEX);
        cardReglamentoMorelos = (CardView) findViewById(R.id.cardReglamentoMorelos);
        cardReglamentoPuebla = (CardView) findViewById(R.id.cardReglamentoPuebla);
        cardReglamentoTlaxcala= (CardView) findViewById(R.id.cardReglamentoTlaxcala);

        cardReglamentoCDMX.setOnClickListener(this);
        cardReglamentoEDOMEX.setOnClickListener(this);
        cardReglamentoMorelos.setOnClickListener(this);
        cardReglamentoPuebla.setOnClickListener(this);
        cardReglamentoTlaxcala.setOnClickListener(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; finishing returns to whichever screen
        // started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        // Each card id maps to one address; a view without a matching case is ignored.
        switch (view.getId()) {
            case R.id.cardReglamentoCDMX:
                openView("https://www.ssc.cdmx.gob.mx/organizacion-policial/subsecretaria-de-control-de-transito/reglamento-de-transito");
                break;
            case R.id.cardReglamentoEDOMEX:
                openView("https://legislacion.edomex.gob.mx/node/24");
                break;
            case R.id.cardReglamentoMorelos:
                openView("https://cuernavaca.gob.mx/?ova_doc=reglamento-de-transito");
                break;
            case R.id.cardReglamentoPuebla:
                openView("https://pueblacapital.gob.mx/5-reglamento-de-transito-municipal");
                break;
            case R.id.cardReglamentoTlaxcala:
                // This address points straight to a PDF, so the outcome depends on how the chosen
                // viewer handles PDF links.
                openView("https://sfp.tlaxcala.gob.mx/pdf/normateca/reglamento%20de%20la%20ley%20de%20ecologia%20y%20proteccion%20al%20ambiente%20del%20estado%20de%20tlaxcala%20en%20materia%20de%20prevencion%20y%20control%20de%20la%20contaminacion%20de%20la%20atmosfera.pdf");
                break;
        }
    }

    /**
     * Opens a URI with ACTION_VIEW. If no installed app can handle it,
     * startActivity throws ActivityNotFoundException.
     */
    private void openView(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);


    }
}
