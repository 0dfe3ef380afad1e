// Stand-in for the Places SDK's Place: a place of the list in stubs/data/places.tsv (id, name,
// address, position, place types); a place returned by autocomplete holds only the fields asked
// for, the others are null. Parcelable, so it travels in the activity result Intent.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Place implements Parcelable {

    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final List<String> placeTypes;

    Place(String id, String name, String address, LatLng latLng, List<String> placeTypes) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.placeTypes = placeTypes == null ? null : Collections.unmodifiableList(new ArrayList<>(placeTypes));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** The place types (e.g. "gas_station", "hospital"); null when not part of the answer. */
    public List<String> getPlaceTypes() {
        return placeTypes;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng
                + ", types=" + placeTypes + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(latLng != null ? 1 : 0);
        if (latLng != null) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
        dest.writeInt(placeTypes != null ? 1 : 0);
        if (placeTypes != null)
            dest.writeStringList(placeTypes);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            String address = in.readString();
            LatLng latLng = in.readInt() == 1 ? new LatLng(in.readDouble(), in.readDouble()) : null;
            List<String> tipos = null;
            if (in.readInt() == 1) {
                tipos = new ArrayList<>();
                in.readStringList(tipos);
            }
            return new Place(id, name, address, latLng, tipos);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
