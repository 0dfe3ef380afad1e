/*
 * Entry menu for the verification feature, with one tile for a new request and one for existing
 * services. A tap is honoured only when nortaVelVariables.usuario is non-empty; otherwise the
 * screen closes with a login prompt. Each tile closes this screen and opens its target without a
 * transition, so Back from the target skips this menu.
 */
package mx.nortavel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import mx.nortavel.utilerias.nortaVelVariables;

public class VerifikarActivity extends AppCompatActivity implements View.OnClickListener{

    LinearLayout olayoutSolicitNva;
    LinearLayout olayoutServicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.nortavel_fragment_verifikar);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setTitle("");

        olayoutSolicitNva = (LinearLayout) findViewById(R.id.layoutSolicitNva);
        olayoutServicios = (LinearLayout) findViewById(R.id.layoutServicios);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout =  findViewById(R.id.toolbarHome);
        // A transparent expanded title hides "Verifickar" while the header is open; it shows once
        // the toolbar collapses.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        collapsingToolbarLayout.setTitle("Verifickar");

        olayoutSolicitNva.setOnClickListener(this);
        olayoutServicios.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
        {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // Checked before the switch so neither tile can be opened without a logged-in user.
        if(nortaVelVariables.usuario.equals("")){

            finish();

            // The application context lets the toast outlive this activity, which is already
            // finishing.
            Toast.makeText(getApplicationContext(),"Para poder visualizar tus servicios debes iniciar sesión", Toast.LENGTH_LONG).show();
            return;
        }
        switch (v.getId()) {

            case R.id.layoutSolicitNva:

                finish();

                Intent i = new Intent(this, VerifikarAutosDetalleActivity.class);

                // An empty action makes VerifikarAutosDetalleActivity use its new-request list
                // adapter and keep its default title.
                i.putExtra("action", "");

                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivity(i);

                break;

            case R.id.layoutServicios:

                finish();

                Intent is = new Intent(this, VerifikarServiciosActivity.class);

                is.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivity(is);

                break;
        }
    }

}
