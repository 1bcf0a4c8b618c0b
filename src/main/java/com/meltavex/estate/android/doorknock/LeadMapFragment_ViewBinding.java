/*
 * Binds the map fragment's views by id into its fields; each required lookup fails if the layout
 * lacks that id. It also wires the close button to onCloseBtnClicked through ButterKnife's
 * debouncing click listener. unbind nulls those fields, detaches the close button's listener and
 * throws if called a second time.
 */
package com.meltavex.estate.android.doorknock;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.meltavex.estate.android.R;

public class LeadMapFragment_ViewBinding implements Unbinder {
    private LeadMapFragment target;
    /**
     * Kept separately from the fragment's field because unbind nulls that field before detaching
     * the click listener.
     */
    private View closeButtonView;

    @UiThread
    public LeadMapFragment_ViewBinding(final LeadMapFragment target, View source) {
        this.target = target;

        target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mMapView'", MapView.class);
        target.mBtnMapType = Utils.findRequiredView(source, R.id.btn_map_type, "field 'mBtnMapType'");
        target.mBtnLocation = Utils.findRequiredView(source, R.id.btn_location, "field 'mBtnLocation'");
        target.mBtnTips = Utils.findRequiredView(source, R.id.btn_tips, "field 'mBtnTips'");
        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        target.mTipsLayout = Utils.findRequiredViewAsType(source, R.id.layout_quick_tap_tips, "field 'mTipsLayout'", LinearLayout.class);
        // One lookup serves both the mCloseBtn field and the click handler; the castView call then
        // checks that the view is a FrameLayout.
        View closeBtn = Utils.findRequiredView(source, R.id.ic_close_btn, "field 'mCloseBtn' and method 'onCloseBtnClicked'");
        target.mCloseBtn = Utils.castView(closeBtn, R.id.ic_close_btn, "field 'mCloseBtn'", FrameLayout.class);
        this.closeButtonView = closeBtn;
        // The debouncing listener drops repeat clicks that arrive before it re-enables itself, so
        // a quick double tap writes the preference once.
        closeBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseBtnClicked();
            }
        });
    }

    @Override
    public void unbind() {
        LeadMapFragment target = this.target;
        // Nulling target first makes a second unbind call hit this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMapView = null;
        target.mBtnMapType = null;
        target.mBtnLocation = null;
        target.mBtnTips = null;
        target.mCoordinatorLayout = null;
        target.mTipsLayout = null;
        target.mCloseBtn = null;

        // Detaching the listener drops its reference to the fragment held by the anonymous click
        // handler.
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
