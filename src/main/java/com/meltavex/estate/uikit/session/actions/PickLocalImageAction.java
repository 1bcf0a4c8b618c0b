/*
 * Gallery action that asks for storage permissions and then lets the user pick a local image. The
 * picked file arrives in onPicked, which sends it as an image message to the current session.
 */
package com.meltavex.estate.uikit.session.actions;

import android.Manifest;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.io.File;

public class PickLocalImageAction extends PickImageAction {

    public PickLocalImageAction() {
        super(R.drawable.nim_message_plus_photo_selector, R.string.input_panel_photo, true);
    }

    @Override
    public void onClick() {
        new RxPermissions(getActivity())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .toList()
                .subscribe(results -> {
                    // The picker opens only if every gathered grant result is true; any denial
                    // shows a toast pointing the user to settings.
                    if (Observable
                            .fromIterable(results)
                            .all(b -> b)
                            .blockingGet()) {
                        getImageByPicker(getTitleId(), true);
                    } else {
                        Methods.showToast(R.string.storage_permission_guide_in_setting, true);
                    }
                });
    }

    @Override
    protected void onPicked(File file) {
        // The image message uses the picked file's own name as its display name.
        IMMessage message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
        sendMessage(message);
    }
}
