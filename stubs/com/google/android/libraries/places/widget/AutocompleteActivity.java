// Stand-in for Google Places (not served): without the Places service no search can run, so the
// picker answers RESULT_ERROR with a status at once.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(Autocomplete.EXTRA_STATUS, new Status(8, "Place search unavailable"));
        setResult(RESULT_ERROR, result);
        finish();
    }
}
