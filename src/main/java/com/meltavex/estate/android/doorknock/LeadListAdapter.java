package com.meltavex.estate.android.doorknock;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.doorknock.model.LeadGeoInfo;
import com.meltavex.estate.android.doorknock.model.LeadStatus;
import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of nearby door-knock leads: status marker, name, address and the distance from the user's
 * last known location. Tapping a row opens the record for editing.
 */
public class LeadListAdapter extends BaseAdapter {
    private static final double METERS_PER_MILE = 1609.344;

    private final BaseActivity activity;
    private final List<LeadGeoInfo> items = new ArrayList<>();
    private LatLng userLocation;

    public LeadListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setItems(List<LeadGeoInfo> infos) {
        items.clear();
        if (infos != null) {
            items.addAll(infos);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<LeadGeoInfo> infos) {
        if (infos != null) {
            items.addAll(infos);
        }
        notifyDataSetChanged();
    }

    public void setUserLocation(LatLng userLocation) {
        this.userLocation = userLocation;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LeadGeoInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doorknock_lead, parent, false);
        }
        final LeadGeoInfo info = items.get(position);
        ImageView status = view.findViewById(R.id.iv_status);
        TextView name = view.findViewById(R.id.tv_name);
        TextView address = view.findViewById(R.id.tv_address);
        TextView distance = view.findViewById(R.id.tv_distance);
        LeadStatus leadStatus = info.getLeadStatus() == null ? LeadStatus.ALL : info.getLeadStatus();
        status.setImageResource(LeadStatus.getLeadStatusMarkerIcon(leadStatus));
        name.setText(info.getName());
        address.setText(info.getAddress());
        distance.setText(formatDistance(info));
        view.setOnClickListener(v -> DoorKnockDetailFragment.startEdit(activity, info.getId()));
        return view;
    }

    /**
     * Miles from the user's location when it is known, else the distance the server sent.
     */
    private String formatDistance(LeadGeoInfo info) {
        double miles;
        if (userLocation != null && info.getPosition() != null) {
            float[] result = new float[1];
            Location.distanceBetween(userLocation.latitude, userLocation.longitude,
                    info.getPosition().latitude, info.getPosition().longitude, result);
            miles = result[0] / METERS_PER_MILE;
        } else {
            miles = info.getDistance();
        }
        return String.format(Locale.US, "%.1f mi", miles);
    }
}
