/*
 * Holds the views of one showing-request row. They are looked up by id once, when the row is
 * inflated, so ShowingRequestAdapter can fill and wire them on every bind without searching again.
 * The fields are package-private so the adapter in this package can reach them directly.
 */
package com.meltavex.estate.android.chime;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;

class ShowingRequestHolder extends RecyclerView.ViewHolder {
    TextView descText;
    TextView createTimeText;
    TextView fromText;
    TextView toText;
    TextView locationText;
    ImageView moreImage;

    public ShowingRequestHolder(View view) {
        super(view);
        descText = view.findViewById(R.id.showing_request_desc_tv);
        createTimeText = view.findViewById(R.id.showing_request_create_time_tv);
        fromText = view.findViewById(R.id.showing_request_from_tv);
        toText = view.findViewById(R.id.showing_request_to_tv);
        locationText = view.findViewById(R.id.showing_request_location_tv);
        moreImage = view.findViewById(R.id.more_img);
    }
}
