// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: one push
// message, made from the Bundle it arrives in (the extras of the MESSAGING_EVENT Intent). "from"
// is the sender; every other entry not reserved for FCM ("google.*", "gcm.*", "collapse_key",
// "message_type") is the data payload, values as text.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(@NonNull Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    @Nullable
    public String getFrom() {
        return bundle.getString("from");
    }

    @NonNull
    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> mapa = new LinkedHashMap<>();
            for (String clave : bundle.keySet()) {
                if (clave.equals("from") || clave.equals("collapse_key") || clave.equals("message_type")
                        || clave.startsWith("google.") || clave.startsWith("gcm.")) {
                    continue;
                }
                Object valor = bundle.get(clave);
                if (valor != null) {
                    mapa.put(clave, String.valueOf(valor));
                }
            }
            data = Collections.unmodifiableMap(mapa);
        }
        return data;
    }
}
