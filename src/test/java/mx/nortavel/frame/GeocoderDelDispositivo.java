package mx.nortavel.frame;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoder for tests that name it in @Config(shadows = ...): Robolectric's own
 * ShadowGeocoder keeps its answer per Geocoder instance, and the app makes its own instance, so
 * this one answers every instance with the addresses set here (as a device's geocoder would answer
 * for where it is).
 */
@Implements(Geocoder.class)
public class GeocoderDelDispositivo {

    private static List<Address> direcciones = new ArrayList<>();

    public static void setFromLocation(List<Address> lista) {
        direcciones = new ArrayList<>(lista);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(direcciones.subList(0, Math.min(maxResults, direcciones.size())));
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Resetter
    public static void reset() {
        direcciones = new ArrayList<>();
    }
}
