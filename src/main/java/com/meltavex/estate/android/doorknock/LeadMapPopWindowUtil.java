/*
 * Shows a popup centred over the map with a formatted address and an add button, and forwards taps
 * on that button to a listener the caller sets. The content is inflated once in the constructor.
 * showAtAnchor fills the address and posts the show to the activity's UI thread, and dismiss posts
 * the dismissal the same way. The listener is read at tap time, so it can be set after the popup
 * is shown.
 */
package com.meltavex.estate.android.doorknock;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.doorknock.bean.PartialLeadBean;
import com.meltavex.estate.android.ui.base.BaseActivity;

public class LeadMapPopWindowUtil {

    /**
     * Callback for the add button; the popup does not dismiss itself, so the listener decides
     * whether to.
     */
    interface OnAddDoorKnockClickListener {
        void onClick();
    }


    private PopupWindow popupWindow;
    private BaseActivity activity;
    private TextView addressText;
    private TextView addButton;
    private View anchorView;
    private OnAddDoorKnockClickListener addClickListener;


    public LeadMapPopWindowUtil(BaseActivity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * The popup is focusable, and the empty background drawable lets touches outside it close it.
     */
    private void initViews() {
        View root = LayoutInflater.from(activity).inflate(R.layout.lead_map_add_pop, null);
        addressText = (TextView) root.findViewById(R.id.tv_address);
        addButton = (TextView) root.findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addClickListener != null) {
                    addClickListener.onClick();
                }
            }
        });
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Posting to the UI thread lets callers dismiss from any thread.
     */
    public void dismiss() {
        if (popupWindow != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            });
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }


    public void setOnAddDoorKnockClickListener(OnAddDoorKnockClickListener listener) {
        this.addClickListener = listener;
    }

    /**
     * Builds the address from the street address followed by city, state and zip. The state gets a
     * comma only after a city, and the zip gets a space only after a city or state. For example,
     * city Reno, state NV and zip 89501 append "Reno,NV 89501"; with no city this becomes "NV
     * 89501". A null bean leaves the previous text.
     */
    public void showAtAnchor(View anchor, PartialLeadBean partialLead) {

        if (partialLead != null) {
            StringBuilder address = new StringBuilder();
            address.append(partialLead.getStreetAddress());
            boolean hasCity = false;
            boolean hasState = false;
            if (!TextUtils.isEmpty(partialLead.getCity())) {
                hasCity = true;
                address.append(partialLead.getCity());
            }

            if (!TextUtils.isEmpty(partialLead.getState())) {
                hasState = true;
                if (hasCity) {
                    address.append(",").append(partialLead.getState());
                } else {
                    address.append(partialLead.getState());
                }
            }

            if (!TextUtils.isEmpty(partialLead.getZipCode())) {
                if (hasCity || hasState) {
                    address.append(" ").append(partialLead.getZipCode());
                } else {
                    address.append(partialLead.getZipCode());
                }
            }
            addressText.setText(address.toString());
        }

        // The show is skipped if the activity is finishing. The content is measured to get its
        // height, and the negative half-height offset with CENTER gravity puts the popup's bottom
        // edge at the window's vertical centre.
        anchorView = anchor;
        if (popupWindow != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (anchorView != null && !activity.isFinishing()) {
                        anchorView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, -popupWindow.getContentView().getMeasuredHeight() / 2);
                    }
                }
            });
        }
    }

}
