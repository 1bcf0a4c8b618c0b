// Stand-in for Google Places (not served): a picked place (id, name, address, coordinates),
// carried in an Intent's extras.
package com.google.android.libraries.places.api.model;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    public enum Field { ID, NAME, LAT_LNG, ADDRESS }

    static final String EXTRA_ID = "places.place_id";
    static final String EXTRA_NAME = "places.place_name";
    static final String EXTRA_ADDRESS = "places.place_address";
    static final String EXTRA_LAT = "places.place_lat";
    static final String EXTRA_LNG = "places.place_lng";

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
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

    /** Writes this place into a result Intent, the form Autocomplete.getPlaceFromIntent reads. */
    public Intent toIntent(Intent intent) {
        intent.putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, name).putExtra(EXTRA_ADDRESS, address);
        if (latLng != null) {
            intent.putExtra(EXTRA_LAT, latLng.latitude).putExtra(EXTRA_LNG, latLng.longitude);
        }
        return intent;
    }

    public static Place fromIntent(Intent intent) {
        LatLng latLng = intent.hasExtra(EXTRA_LAT)
                ? new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)) : null;
        return new Place(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_NAME),
                intent.getStringExtra(EXTRA_ADDRESS), latLng);
    }
}
