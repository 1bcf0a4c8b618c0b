// Stand-in for Google Places (not served): the place search screen. It searches the places it
// knows (PLACES, in memory: none unless put in) by name or address as the user types, and answers
// RESULT_OK with the tapped place; backing out answers RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
    /** The places the search knows. */
    public static final List<Place> PLACES = new CopyOnWriteArrayList<>();

    private final List<Place> matches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(this);
        ListView list = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(query);
        root.addView(list);
        setContentView(root);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim().toLowerCase(Locale.US);
                matches.clear();
                adapter.clear();
                for (Place place : PLACES) {
                    String label = place.getName() + ", " + place.getAddress();
                    if (!text.isEmpty() && label.toLowerCase(Locale.US).contains(text)) {
                        matches.add(place);
                        adapter.add(label);
                    }
                }
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, matches.get(position)));
            finish();
        });
    }
}
