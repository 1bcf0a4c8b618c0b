package com.meltavex.estate.uikit.session.module.input;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import com.meltavex.estate.android.dialerlisten.PermissionUtil;
import com.meltavex.estate.android.utils.ClickUtil;

class TouchListener implements View.OnTouchListener {

    InputPanel panel;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false on DOWN leaves the rest of the gesture unhandled here, so a fast
            // repeat tap starts nothing.
            if (ClickUtil.isFastClick()) {
                return false;
            }
            if (panel.isTouchInside(panel.recorderInnerImage, event)) {
                if (PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO) &&
                        PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    panel.startRecording();
                } else {

                    // Checks two permissions but requests three; the gesture is dropped and
                    // recording waits for the next press.
                    panel.requestPermissions();
                    return false;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            if (panel.isRecording()) {
                if (panel.isTouchInside(panel.recorderInnerImage, event)) {
                    panel. finishRecord(false);
                } else {
                    panel. finishRecord(true);
                }
            } else {
                // Not recording: still resets the record UI, clearing any press state.
                panel. finishRecord(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (panel.isRecording()) {
                if (panel.isTouchInside(panel.recorderInnerImage, event)) {
                    // Back inside: reset the ring to its resting size and switch to the
                    // release-to-send state.
                    panel.currentRadius = panel.defaultRadius;
                    panel.updateRecordState(false);
                } else {
                    panel.updateRecordOffset(panel.recorderInnerImage, event);
                    panel.updateRecordState(true);
                }
            }
        }
        return true;
    }
}
