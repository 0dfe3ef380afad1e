// Stand-in for Google Play services' credential provider meta-data holder: an empty <service> of
// the app manifest whose meta-data "androidx.credentials.CREDENTIAL_PROVIDER_KEY" names
// GoogleAccountCredentialProvider, which is how androidx.credentials finds the provider. It is
// never bound.
package com.google.android.gms.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class CredentialProviderMetadataHolder extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
