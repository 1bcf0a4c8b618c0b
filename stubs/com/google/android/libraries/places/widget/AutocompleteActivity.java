// Stand-in for Google Places (not served): the autocomplete screen. It has no place search of its
// own; a caller (or a test) answers the request with a Place written by Place.toIntent.
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
}
