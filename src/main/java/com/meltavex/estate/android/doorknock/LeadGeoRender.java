package com.meltavex.estate.android.doorknock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.meltavex.estate.android.doorknock.model.LeadGeoInfo;
import com.meltavex.estate.android.doorknock.model.LeadStatus;
import com.meltavex.estate.android.ui.base.BaseActivity;

/**
 * Draws each door-knock lead with its status marker; the selected lead gets the bigger marker.
 */
public class LeadGeoRender extends DefaultClusterRenderer<LeadGeoInfo> {
    private final LeadInfoPopRender popRender;
    private long selectedId = -1;
    private LeadGeoInfo selectedInfo;

    public LeadGeoRender(BaseActivity activity, GoogleMap map, ClusterManager<LeadGeoInfo> clusterManager,
                         LeadInfoPopRender popRender) {
        super(activity, map, clusterManager);
        this.popRender = popRender;
    }

    @Override
    protected void onBeforeClusterItemRendered(LeadGeoInfo item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromResource(iconOf(item, item.getId() == selectedId)));
    }

    /**
     * Marks a lead selected (bigger marker) or clears the selection; only one lead is selected.
     */
    public void selectInfo(LeadGeoInfo info, boolean selected) {
        if (info == null) {
            return;
        }
        if (selected) {
            if (selectedInfo != null && selectedInfo.getId() != info.getId()) {
                Marker previous = getMarker(selectedInfo);
                if (previous != null) {
                    previous.setIcon(BitmapDescriptorFactory.fromResource(iconOf(selectedInfo, false)));
                }
            }
            selectedId = info.getId();
            selectedInfo = info;
        } else if (selectedId == info.getId()) {
            selectedId = -1;
            selectedInfo = null;
        }
        Marker marker = getMarker(info);
        if (marker != null) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(iconOf(info, selected)));
        }
    }

    private static int iconOf(LeadGeoInfo info, boolean bigger) {
        LeadStatus status = info.getLeadStatus() == null ? LeadStatus.ALL : info.getLeadStatus();
        return bigger ? LeadStatus.getLeadStatusMarkerIconBigger(status) : LeadStatus.getLeadStatusMarkerIcon(status);
    }
}
