/*
 * Location action that opens a map picker activity. When the picker returns a chosen place, the
 * action sends a location message built from its latitude, longitude and address.
 */
package com.meltavex.estate.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.location.GoogleMapSelectActivity;
import com.meltavex.estate.android.chat.location.LocationTransferModel;

public class LocationAction extends BaseAction {
    private static final String TAG = "LocationAction";

    /**
     * Passed through makeRequestCode when the picker is launched, while onActivityResult compares
     * the plain value.
     */
    private static final int LOCATION_REQUEST_CODE = 8;

    public LocationAction() {
        super(R.drawable.nim_message_plus_location_selector, R.string.input_panel_location);
    }

    /**
     * 点击响应 －> 集成的地位置组件
     */
    @Override
    public void onClick() {
        Intent intent = new Intent(getActivity(), GoogleMapSelectActivity.class);
        // The picker is started with startActivityForResult so the chosen place can come back as a
        // result intent.
        getActivity().startActivityForResult(intent, makeRequestCode(LOCATION_REQUEST_CODE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOCATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The place is read from the "location_varible" extra; if that extra is absent the
            // model is null and no message is sent.
            LocationTransferModel locationTransferModel = (LocationTransferModel) data.getParcelableExtra("location_varible");
            if (locationTransferModel != null) {
                IMMessage locationMessage = MessageBuilder.createLocationMessage(getAccount(),
                        getSessionType(), locationTransferModel.latitude, locationTransferModel.longitude, locationTransferModel.address);

                sendMessage(locationMessage);
            }
        }
    }

}
