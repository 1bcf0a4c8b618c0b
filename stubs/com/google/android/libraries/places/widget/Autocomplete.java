// Stand-in for Google Places (not served): builds the pick intent and reads its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String EXTRA_PLACE = "places/selected_place";
    static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        Status status = intent == null ? null : intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(8, "Place search unavailable");
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra("places/mode", mode.name());
            intent.putExtra("places/field_count", fields.size());
            return intent;
        }
    }
}
