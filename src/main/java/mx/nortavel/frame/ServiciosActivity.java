/*
 * Works as a services menu whose rows each start another screen. Six rows open activities of this
 * app with the NO_ANIMATION flag. One row adds an "action" extra, and one opens a public web page.
 * Unlike its sibling screens, it only sets up the custom action bar when one exists.
 */
package mx.nortavel.frame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ServiciosActivity  extends AppCompatActivity implements View.OnClickListener {

    LinearLayout olayoutDomicilio;
    LinearLayout olayoutTarifas;
    LinearLayout olayoutReglamento;
    LinearLayout olayoutLocaliza;
    LinearLayout olayoutVerificarLlantas;
    LinearLayout olayoutTutranky;
    LinearLayout layoutRequisitos;
    LinearLayout layoutCalidadAire;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nortavel_fragment_servicios);

        // The null check lets the screen still open under a theme without an action bar, just
        // without the custom title and up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
            txtTitle.setText("Servicios");

        }



        olayoutDomicilio = (LinearLayout) findViewById(R.id.layoutDomicilio);
        olayoutTarifas = (LinearLayout) findViewById(R.id.layoutTarifas);
        olayoutReglamento = (LinearLayout) findViewById(R.id.layoutReglamento);
        olayoutLocaliza = (LinearLayout) findViewById(R.id.layoutLocaliza);
        olayoutVerificarLlantas = (LinearLayout) findViewById(R.id.layoutVerificaLlantas);
        olayoutTutranky = (LinearLayout) findViewById(R.id.layoutTutranky);
        layoutRequisitos = (LinearLayout) findViewById(R.id.layoutRequisitos);
        layoutCalidadAire = (LinearLayout) findViewById(R.id.layoutCalidadAire);


        olayoutDomicilio.setOnClickListener(this);
        olayoutTarifas.setOnClickListener(this);
        olayoutReglamento.setOnClickListener(this);
        olayoutLocaliza.setOnClickListener(this);
        olayoutVerificarLlantas.setOnClickListener(this);
        olayoutTutranky.setOnClickListener(this);
        layoutRequisitos.setOnClickListener(this);
        layoutCalidadAire.setOnClickListener(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity, returning to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view){
        Intent intent;
        switch(view.getId()){
            case R.id.layoutReglamento:

                intent = new Intent(this,ReglamentoActivity.class);
                // addFlags keeps any flags already on the intent. A new intent has none, so this
                // matches setting NO_ANIMATION alone.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;

            case R.id.layoutDomicilio:
                intent = new Intent(this,VerifikarActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;

            case R.id.layoutTarifas:
                intent = new Intent(this,TarifasActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;

            case R.id.layoutLocaliza:
                intent = new Intent(this, LocalizaActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;

            case R.id.layoutVerificaLlantas:

                intent = new Intent(this, VerifikarAutosDetalleActivity.class);
                // Only this entry adds an extra, under the key "action". The receiving activity
                // must read that same key and spelling.
                intent.putExtra("action", "VerificaLLantas");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;

            case R.id.layoutTutranky:

                intent = new Intent(this, TutrankyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;

            case R.id.layoutRequisitos:

                // No NO_ANIMATION flag is added for this external link. If no app can view it,
                // startActivity throws ActivityNotFoundException.
                intent= new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://sedema.cdmx.gob.mx/programas/programa/verificacion-vehicular"));
                startActivity(intent);
                break;

            case R.id.layoutCalidadAire:
                intent = new Intent(this, CalidadAireActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;

        }

    }
}
