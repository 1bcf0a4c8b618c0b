/*
 * Shows a list of LeadLocationInfo entries as one-line labels in a RecyclerView and reports a
 * tapped entry to the registered SelectLocationListener. setLocations copies the given list into
 * the adapter's own list and redraws every row. onBindViewHolder formats each entry according to
 * its location type.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadLocationInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    /**
     * The adapter owns this list: setLocations clears and refills it, so later adds or removals on
     * the caller's list are not seen.
     */
    private List<LeadLocationInfo> locations = new ArrayList<>();
    private SelectLocationListener listener;


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_location_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LeadLocationInfo location = locations.get(position);
        // A null entry returns early and sets neither text nor a click listener.
        if (location == null) {
            return;
        }
        // Labels by type, with value Kent and state code WA: county shows "Kent County, WA", or
        // "Kent County" without a code; zipCode shows the value alone; city shows "Kent, WA" or
        // just the value. Any other type sets no text.
        if ("county".equals(location.locationType)) {
            if (TextUtils.isEmpty(location.stateCode)) {
                holder.locationName.setText(location.locationValue + " County");
            } else {
                holder.locationName.setText(location.locationValue + " County, " + location.stateCode);
            }
        } else if ("zipCode".equals(location.locationType)) {
            holder.locationName.setText("" + location.locationValue);
        } else if ("city".equals(location.locationType)) {
            if (TextUtils.isEmpty(location.stateCode)) {
                holder.locationName.setText("" + location.locationValue);
            } else {
                holder.locationName.setText(location.locationValue + ", " + location.stateCode);
            }
        }
        // A new listener is set on every bind so it captures this position's entry. setListener
        // must have been called before a row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLocationSelected(location);
            }
        });
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView locationName;

        public ViewHolder(View itemView) {
            super(itemView);
            locationName = itemView.findViewById(R.id.tv_location_name);
        }
    }

    public void setLocations(List<LeadLocationInfo> locations) {
        // A null list empties the adapter instead of being stored.
        if (locations == null) {
            this.locations.clear();
        } else {
            this.locations.clear();
            this.locations.addAll(locations);
        }
        notifyDataSetChanged();
    }

    public LeadLocationInfo getItem(int index) {
        // An empty list, a negative index or an index at or past the size returns null instead of
        // throwing.
        if (locations == null || locations.size() == 0 || index < 0 || index >= locations.size()) {
            return null;
        }
        return locations.get(index);
    }

    public interface SelectLocationListener {
        void onLocationSelected(LeadLocationInfo location);
    }

    public void setListener(SelectLocationListener listener) {
        this.listener = listener;
    }


}
