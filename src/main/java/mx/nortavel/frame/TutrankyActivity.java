/*
 * Shows a menu screen with a collapsing toolbar and two cards. One card opens the user's list of
 * Tutranky requests, and the other opens VerifikarAutosDetalleActivity tagged with the action
 * "Tutranky". When no user is signed in, the screen only shows a warning toast, and both cards
 * stay clickable.
 */
package mx.nortavel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import mx.nortavel.utilerias.nortaVelVariables;

public class TutrankyActivity extends AppCompatActivity implements View.OnClickListener {

    CardView cardViewMSolicitud, cardViewNSolicitud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_fragment_tutranky);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbarHome);

        // The expanded title is drawn transparent, so "Tutranky" becomes visible only once the
        // toolbar collapses.
        appBarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        appBarLayout.setTitle("Tutranky");

        cardViewMSolicitud = (CardView) findViewById(R.id.cardViewMSolicitud);
        cardViewNSolicitud = (CardView) findViewById(R.id.cardViewNSolicitud);

        cardViewMSolicitud.setOnClickListener(this);
        cardViewNSolicitud.setOnClickListener(this);

        // An empty usuario means no session. Only a toast follows; nothing here blocks navigation.
        if (nortaVelVariables.usuario.equals("")) {
            Toast.makeText(getApplicationContext(), "Para poder visualizar tus servicios y/o solicitar un servicio de Tutranky debes iniciar sesión", Toast.LENGTH_LONG).show();
        }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardViewMSolicitud:
                Intent intentServicios = new Intent(this, TutrankyServiciosActivity.class);
                // Both intents suppress the transition animation, so the next screen appears
                // without one.
                intentServicios.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intentServicios);
                break;
            case R.id.cardViewNSolicitud:
                Intent intentNSolicitud = new Intent(this, VerifikarAutosDetalleActivity.class);
                // This card's intent carries an "action" extra set to "Tutranky" for the target
                // screen to read; the other card's intent carries no extras.
                intentNSolicitud.putExtra("action", "Tutranky");
                intentNSolicitud.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intentNSolicitud);
                break;
        }
    }
}
