// Stand-in for Google Play services' GoogleApiAvailability: this host has no Play services APK to
// check; the stand-ins in stubs/ are the services, so availability answers SUCCESS, and the error
// dialog exists only for a code other than SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instancia = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instancia;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No dialog for SUCCESS; otherwise a dialog naming the error code. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS)
            return null;
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services no disponible (código " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
