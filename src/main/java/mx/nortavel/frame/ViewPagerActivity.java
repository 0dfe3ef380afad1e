/*
 * Shows a swipeable intro of four pages and records that it was seen. onCreate gives the
 * ViewPager2 a PaginasAdapter that builds each page from the same index into IMAGENES, TITULOS and
 * TEXTOS. Both the Comenzar button and Back go to SalirIntro. SalirIntro sets
 * nortaVelVariables.primeraVez, writes it through GuardaPerfilLocal, then opens MainActivity and
 * finishes this screen.
 */
package mx.nortavel.frame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import mx.nortavel.utilerias.nortaVelVariables;

/**
 * First-run intro, opened by SplashScreen while PRIMERA_VEZ is empty. Leaving it, with the button
 * or with Back, stores PRIMERA_VEZ = "N" in "loginVerifica" and opens MainActivity.
 */
public class ViewPagerActivity extends AppCompatActivity {

    /**
     * The three arrays are parallel: page i takes entry i of each. They must keep the same length
     * and order, because getItemCount counts only TITULOS, and a shorter array would throw when
     * the last page is bound.
     */
    private static final int[] IMAGENES = {R.drawable.logo_home, R.drawable.img_no_circula, R.drawable.a1_2, R.drawable.loc_v};
    private static final String[] TITULOS = {
            "Bienvenido a nortaVel",
            "Hoy No Circula",
            "Verificación",
            "Verificentros y corralones"};
    private static final String[] TEXTOS = {
            "Te ayudamos a recordar los días que no circulas y el calendario de verificación de tus autos.",
            "Consulta cada día qué placas y hologramas no circulan, y registra tus autos para saber cuándo descansan.",
            "Conoce los meses en que te toca verificar según el color del engomado y la terminación de tu placa.",
            "Encuentra en el mapa los verificentros y corralones cercanos a ti."};

    ViewPager2 pagerIntro;
    Button btnComenzar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_viewpager_intro);

        pagerIntro = (ViewPager2) findViewById(R.id.pagerIntro);
        btnComenzar = (Button) findViewById(R.id.btnComenzar);

        pagerIntro.setAdapter(new PaginasAdapter());

        btnComenzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirIntro();
            }
        });
    }

    /**
     * super is not called, so Back does not simply close the screen; SalirIntro finishes it only
     * after starting MainActivity.
     */
    @Override
    public void onBackPressed() {
        SalirIntro();
    }

    /**
     * Marks the intro as seen (a non-empty PRIMERA_VEZ, as SplashScreen reads it) and opens the
     * main screen.
     */
    private void SalirIntro() {
        // The value is set in memory first, so the running process sees it at once, and is then
        // persisted.
        nortaVelVariables.primeraVez = "N";
        GuardaPerfilLocal();

        Intent intent = new Intent(ViewPagerActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    private void GuardaPerfilLocal() {
        SharedPreferences spLoginVerifica = getApplicationContext().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spLoginVerifica.edit();
        edit.putString("PRIMERA_VEZ", nortaVelVariables.primeraVez);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so opening MainActivity does not wait for the write.
        edit.apply();
    }

    /**
     * Holds the three views of one page so that binding does not search the layout again.
     */
    private static class PaginaHolder extends RecyclerView.ViewHolder {
        ImageView imgPagina;
        TextView txtTitulo;
        TextView txtTexto;

        PaginaHolder(View itemView) {
            super(itemView);
            imgPagina = (ImageView) itemView.findViewById(R.id.imgPaginaIntro);
            txtTitulo = (TextView) itemView.findViewById(R.id.txtTituloIntro);
            txtTexto = (TextView) itemView.findViewById(R.id.txtTextoIntro);
        }
    }

    /**
     * Static, so it keeps no reference to the activity; all of its data comes from the static
     * arrays.
     */
    private static class PaginasAdapter extends RecyclerView.Adapter<PaginaHolder> {

        @NonNull
        @Override
        public PaginaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView inside ViewPager2 attaches the page
            // itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nortavel_viewpager_pagina, parent, false);
            return new PaginaHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull PaginaHolder holder, int position) {
            holder.imgPagina.setImageResource(IMAGENES[position]);
            holder.txtTitulo.setText(TITULOS[position]);
            holder.txtTexto.setText(TEXTOS[position]);
        }

        @Override
        public int getItemCount() {
            return TITULOS.length;
        }
    }
}
