/*
 * Shows the splash layout for 5000 ms, then opens MainActivity if primeraVez is non-empty or
 * ViewPagerActivity otherwise. Before that it loads primeraVez from the "loginVerifica"
 * preferences that PerfilFragment writes.
 */
package mx.nortavel.frame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import mx.nortavel.utilerias.nortaVelVariables;

public class SplashScreen extends AppCompatActivity {

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate. getSharedPreferences already works because the context is
        // attached before onCreate is called.
        VerificaPerfilLocal();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_splash_screen);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread. primeraVez must not be null
                // here, or equals throws on that thread.
                if (!nortaVelVariables.primeraVez.equals("")) {
                    Intent intent = new Intent().setClass(SplashScreen.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent().setClass(SplashScreen.this, ViewPagerActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 5000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (back, or a rotation that makes a new one) stops its timer and thread.
        timer.cancel();
        super.onDestroy();
    }

    private void VerificaPerfilLocal() {
        try {
            //Busca el archivo con un nombre en específico
            SharedPreferences spLoginVerifica = getSharedPreferences("loginVerifica", Context.MODE_PRIVATE);
            //Recupera los valores llave
            if (nortaVelVariables.primeraVez.equals("")) {
                if (spLoginVerifica.contains("PRIMERA_VEZ")) {
                    // contains() is true only for a stored key, and SharedPreferences stores no
                    // null strings, so the null default is not returned here.
                    nortaVelVariables.primeraVez = spLoginVerifica.getString("PRIMERA_VEZ", null);

                }
            }
        } catch (Exception ex)
        {

        }
    }
}
