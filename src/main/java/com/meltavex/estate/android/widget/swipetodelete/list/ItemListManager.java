/*
 * Wires gesture detection and optional shake detection to a list handler. The constructor installs
 * a touch listener on the handler's ListView that feeds every event to a GestureDetector driven by
 * ItemListGestureDetector. With shake detection enabled, a shake while any item is marked opens a
 * confirmation dialog, and its Yes button deletes all marked items through the handler. The device
 * vibrates for 500 ms each time the dialog is shown.
 */
package com.meltavex.estate.android.widget.swipetodelete.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.meltavex.estate.android.widget.swipetodelete.shake.ShakeDetectActivity;
import com.meltavex.estate.android.widget.swipetodelete.shake.ShakeDetectActivityListener;

/**
 * Manager to take care of item list gesture detection and some GUI interactions
 * with the list.
 */
public class ItemListManager {
    /**
     * context is used for the dialog and the vibrator service; shakeDetector stays null when shake
     * detection is disabled.
     */
    private Context context;
    private ShakeDetectActivity shakeDetector;
    private ItemBaseListHandler handler;

    private GestureDetector gestureDetector;

    public ItemListManager(Context context, ItemBaseListHandler handler, boolean shakeDetectionEnabled) {
        this.context = context;
        this.handler = handler;

        // The display metrics let the gesture listener convert its thresholds to pixels.
        gestureDetector = new GestureDetector(context, new ItemListGestureDetector(
                context.getResources().getDisplayMetrics(), this.handler));
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Passes on the detector's result, so a false result lets the ListView handle the
                // touch itself, for example to scroll.
                return gestureDetector.onTouchEvent(event);
            }
        };

        // With no handler or no ListView, no touch listener is installed.
        if (this.handler != null) {
            if (this.handler.getListView() != null) {
                this.handler.getListView().setOnTouchListener(touchListener);
            }
        }

        if (shakeDetectionEnabled) {
            shakeDetector = new ShakeDetectActivity(context);
            shakeDetector.addListener(new ShakeDetectActivityListener() {
                @Override
                public void onShake() {
                    // The dialog appears only when at least one item is marked for delete.
                    if (ItemListManager.this.handler != null
                            && ItemListManager.this.handler.hasMarkedItems()) {
                        showDeleteConfirmDialog();
                    }
                }
            });
        }
    }

    private void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the back key cannot dismiss it and the user must choose Yes or No.
        builder.setMessage("Remove all selected items?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (handler != null) {
                            handler.deleteMarkedItems();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

        // Vibrates only when the service is available.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(500);
        }
    }

    /**
     * Release all resources.
     */
    public void release() {
        // Stops the shake sensor and clears all held references so the context and handler can be
        // collected.
        if (shakeDetector != null) {
            shakeDetector.stopListening();
        }
        context = null;
        handler = null;
        gestureDetector = null;
        shakeDetector = null;
    }

    /**
     * Has no effect when shake detection was disabled in the constructor, since shakeDetector is
     * then null.
     */
    public void startShakeDetection() {
        if (shakeDetector != null) {
            shakeDetector.stopListening();
        }
    }

    /**
     * Also has no effect without shake detection.
     */
    public void stopShakeDetection() {
        if (shakeDetector != null) {
            shakeDetector.resume();
        }
    }
}
