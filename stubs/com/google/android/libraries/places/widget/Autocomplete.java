// Stand-in for Google Places (not served): builds the Intent that opens the autocomplete screen
// and reads the picked place or the error status back from its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    static final String EXTRA_MODE = "places.mode";
    static final String EXTRA_FIELDS = "places.fields";
    static final String EXTRA_STATUS_MESSAGE = "places.status_message";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return Place.fromIntent(intent);
    }

    public static Status getStatusFromIntent(Intent intent) {
        String message = intent == null ? null : intent.getStringExtra(EXTRA_STATUS_MESSAGE);
        return new Status(13, message);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, names);
        }
    }
}
