/*
 * Binds the layout views to AddOpenHouseFragment's annotated fields, one Utils lookup per field,
 * each matched by resource id. Each required lookup throws if the id is missing from the given
 * view or the view has a different type, and the quoted field description appears in that error
 * message. The street-address view is also the only one given a click handler, a debounced
 * listener that calls choiceLocation, so rapid repeated taps do not open the location picker more
 * than once.
 */
package com.meltavex.estate.android.more.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

public class AddOpenHouseFragment_ViewBinding implements Unbinder {

    private AddOpenHouseFragment target;
    /**
     * Keeps a reference to the clickable street-address view held by this binder, next to the
     * field assigned on the target.
     */
    private View streetAddressView;

    @UiThread
    public AddOpenHouseFragment_ViewBinding(AddOpenHouseFragment target, View source) {
        this.target = target;

        target.slipBtnSendWelcomeEmail = Utils.findRequiredViewAsType(source, R.id.slipBtn_send_welcome_email, "field 'slipBtnSendWelcomeEmail'", SlipButton.class);
        target.slipBtnSendWelcomeText = Utils.findRequiredViewAsType(source, R.id.slipBtn_send_welcome_text, "field 'slipBtnSendWelcomeText'", SlipButton.class);
        target.slipBtnShareLead = Utils.findRequiredViewAsType(source, R.id.slipBtn_share_lead, "field 'slipBtnShareLead'", SlipButton.class);
        target.rlSendText = Utils.findRequiredViewAsType(source, R.id.rl_send_text, "field 'rlSendText'", RelativeLayout.class);
        target.photoLayout = Utils.findRequiredViewAsType(source, R.id.open_house_photo_layout, "field 'photoLayout'", RelativeLayout.class);
        target.cityLayout = Utils.findRequiredViewAsType(source, R.id.open_house_city_layout, "field 'cityLayout'", LinearLayout.class);
        target.photoImageView = Utils.findRequiredViewAsType(source, R.id.open_house_cover_imageview, "field 'photoImageView'", RoundedImageView.class);
        View view;
        // This id both fills a field and triggers a method, so the view is found once, cast
        // separately, and then given its listener.
        view = Utils.findRequiredView(source, R.id.add_street_address_text, "field 'streetArressEditTv' and method 'choiceLocation'");
        target.streetArressEditTv = Utils.castView(view, R.id.add_street_address_text, "field 'streetArressEditTv'", TextView.class);
        streetAddressView = view;
        // The debouncing listener drops clicks that come too close together, so a double tap opens
        // the location picker only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choiceLocation();
            }
        });

        target.cityEditTv = Utils.findRequiredViewAsType(source, R.id.add_city_text, "field 'cityEditTv'", TextView.class);
        target.stateEditTv = Utils.findRequiredViewAsType(source, R.id.add_state_text, "field 'stateEditTv'", TextView.class);
        target.zipCodeEditTv = Utils.findRequiredViewAsType(source, R.id.add_zip_code_text, "field 'zipCodeEditTv'", EditText.class);
        target.wholeLayout = Utils.findRequiredViewAsType(source, R.id.add_open_house_whole_layout, "field 'wholeLayout'", LinearLayout.class);
        target.shareLeadLayout = Utils.findRequiredViewAsType(source, R.id.share_lead_rl, "field 'shareLeadLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {

    }
}
