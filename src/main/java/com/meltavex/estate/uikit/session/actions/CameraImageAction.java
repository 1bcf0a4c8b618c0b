/*
 * Photo action that asks for camera and storage permissions and then captures an image with the
 * camera. The captured file arrives in onPicked, which sends it as an image message to the current
 * session.
 */
package com.meltavex.estate.uikit.session.actions;

import android.Manifest;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

public class CameraImageAction extends PickImageAction {

    public CameraImageAction() {
        super(R.drawable.nim_message_plus_photo_selector, R.string.input_panel_photo, true);
    }

    @Override
    public void onClick() {
        new RxPermissions(getActivity())
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    // With several permissions, request emits a single boolean that is true only
                    // when all three are granted; otherwise a toast points the user to settings.
                    if (aBoolean) {
                        getImageByCamera(getTitleId(), true);
                    } else {
                        Methods.showToast(R.string.camera_and_storage_permission_guide_in_setting, true);
                    }
                });
    }

    @Override
    protected void onPicked(File file) {
        // The image message uses the file's own name as its display name.
        IMMessage message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
        sendMessage(message);
    }
}
