// Stand-in for the Places SDK's Autocomplete: IntentBuilder makes the Intent that starts the
// AutocompleteActivity stand-in (mode, fields asked for, country filter), and the get…FromIntent
// methods read that activity's result: the Place picked, or the Status of an error.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    static final String EXTRA_MODO = "places/mode";
    static final String EXTRA_CAMPOS = "places/fields";
    static final String EXTRA_PAIS = "places/country";
    static final String EXTRA_LUGAR = "places/place";
    static final String EXTRA_ESTADO = "places/status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_LUGAR);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_ESTADO);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String country;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        /** Only places of this ISO 3166 country code are offered. */
        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Intent build(Context context) {
            if (!Places.isInitialized())
                throw new IllegalStateException("Places must be initialized.");
            ArrayList<String> campos = new ArrayList<>();
            for (Place.Field campo : fields)
                campos.add(campo.name());
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra(EXTRA_MODO, mode.name());
            intent.putStringArrayListExtra(EXTRA_CAMPOS, campos);
            if (country != null)
                intent.putExtra(EXTRA_PAIS, country);
            return intent;
        }
    }
}
