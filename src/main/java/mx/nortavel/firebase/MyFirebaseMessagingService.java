/*
 * Receives Firebase Cloud Messaging messages and turns each data message into a system
 * notification that opens SplashScreen. onMessageReceived uses the "message" value as the
 * notification text and stores the "nuCampanita" value in the "countNotifications" preferences.
 * When that key was present, it also sends a broadcast with ACTION_MyIntentService so registered
 * receivers can react. sendNotification builds the notification and, on Android O and later,
 * registers its channel before posting. Refreshed tokens are only logged.
 */
package mx.nortavel.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mx.nortavel.frame.R;
import mx.nortavel.frame.SplashScreen;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Message Received";
    /**
     * Used both as the PendingIntent request code and as the notification id, so each new
     * notification replaces the one still showing instead of stacking.
     */
    private static final int NOTIF_ALERTA_ID=1;
    public static final String ACTION_MyIntentService="mx.nortavel.frame.RESPONSEFCM";
    public static final String EXTRA_KEY_OUT="EXTRA_OUT";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload (Notification message params)
        if (!remoteMessage.getData().isEmpty()) {
            // A message with an empty data map only gets the From line logged and produces no
            // notification.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getData().get("message"));
            this.sendNotification(remoteMessage.getData().get("message"));
            // This runs even when the message lacks "nuCampanita", which passes null;
            // SharedPreferences treats a null string as removing the stored key.
            saveCountNotifications(remoteMessage.getData().get("nuCampanita"));

            if (remoteMessage.getData().containsKey("nuCampanita")) {
                Intent in=new Intent();
                in.setAction(ACTION_MyIntentService);
                in.addCategory(Intent.CATEGORY_DEFAULT);
                // The extra is left empty; the broadcast itself is the signal.
                in.putExtra(EXTRA_KEY_OUT, "");
                sendBroadcast(in);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, SplashScreen.class);
        // With CLEAR_TOP, if SplashScreen is already in the task, the activities above it are
        // closed rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIF_ALERTA_ID, intent,
                PendingIntent.FLAG_IMMUTABLE);

        String channelId = "my_channel_id";
        int color = getResources().getColor(R.color.colorPrimary);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notificacion)
                        .setColor(color)
                        .setContentTitle("nortaVel")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setLights(Color.BLUE,3000,3000)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its user-visible
            // settings, so these lights and vibration apply only when the channel is first made.
            // Before Android O, the builder's sound and light settings are used instead.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "nortaVel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(NOTIF_ALERTA_ID, notificationBuilder.build());
    }

    public void saveCountNotifications(String nuCampanita) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("countNotifications",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor Obj_editor = preferences.edit();
        // Stored as the raw string received, so readers of "nu_campanita" get whatever the latest
        // data message carried.
        Obj_editor.putString("nu_campanita", nuCampanita);
        Obj_editor.apply();
    }
}
