// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService:
// the Service the manifest declares for the "com.google.firebase.MESSAGING_EVENT" action. When
// the host starts it with that action, the Intent's extras become a RemoteMessage handed to
// onMessageReceived; with "com.google.firebase.messaging.NEW_TOKEN" its "token" extra goes to
// onNewToken. Each start is handled at once, then the service stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

public abstract class FirebaseMessagingService extends Service {

    private static final String ACCION_MENSAJE = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACCION_NUEVO_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    public void onNewToken(@NonNull String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACCION_MENSAJE.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            } else if (ACCION_NUEVO_TOKEN.equals(intent.getAction()) && intent.getStringExtra("token") != null) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
