package com.meltavex.estate.android.widget.swipetodelete.explist;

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
 * Class for fling and shake gestures detecting from a expandable list view.
 * Developer is required to implement a ItemBaseExpListHandler for handling events
 * fired.
 */
public class ItemExpListManager {

	private GestureDetector gestureDetector;
	private Context context;
	private ItemBaseExpListHandler handler;
	private ShakeDetectActivity shakeDetector;

	/**
	 * Create a gesture and shake detectors on a expandable list view. A
	 * configuration flag is used to check whether user wanna use shake
	 * gestures.
	 */
	public ItemExpListManager(Context context, ItemBaseExpListHandler handler, boolean enableShake) {
		this.context = context;
		this.handler = handler;
		// Built before the touch listener exists, because that listener forwards every event to
		// this detector.
		this.gestureDetector = new GestureDetector(context, new ItemExpListGestureDetector(context.getResources().getDisplayMetrics(), this.handler));

		View.OnTouchListener touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Once release has cleared the handler, touches pass straight through to the list
				// view.
				if (ItemExpListManager.this.handler == null || ItemExpListManager.this.handler.getListView() == null)
					return false;
				return gestureDetector.onTouchEvent(event);
			}
		};

		// Without a list view there is nothing to attach to, so swipe and tap detection stay off.
		if (this.handler != null && this.handler.getListView() != null)
			this.handler.getListView().setOnTouchListener(touchListener);

		if (enableShake) {
			// listen shake gesture
			this.shakeDetector = new ShakeDetectActivity(context);
			this.shakeDetector.addListener(new ShakeDetectActivityListener() {

				@Override
				public void onShake() {
					// A shake asks for confirmation only while some item is open.
					if (ItemExpListManager.this.handler == null || !ItemExpListManager.this.handler.isAnyItemOpened())
						return;
					showDeleteConfirmDialog();
				}
			});
		}
	}

	/**
	 * Release resource used by this manager, e.g. gesture detector, shake
	 * detector.
	 */
	public void release() {
		// Stops the shake sensor and drops the references this manager holds. The touch listener
		// stays attached but returns false from here on.
		if (this.shakeDetector != null)
			this.shakeDetector.stopListening();
		this.context = null;
		this.handler = null;
		this.gestureDetector = null;
		this.shakeDetector = null;
	}

	/**
	 * Pause shaking gesture detection.
	 */
	public void startShakeDetection() {
		if (shakeDetector != null)
			shakeDetector.stopListening();
	}

	/**
	 * Resume shaking gesture detection.
	 */
	public void stopShakeDetection() {
		if (shakeDetector != null)
			shakeDetector.resume();
	}

	/**
	 * Display a dialog and ask user to confirm the delete task.
	 */
	private void showDeleteConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// Not cancelable, so the dialog closes only through Yes or No.
		builder.setMessage("Remove all selected items?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (ItemExpListManager.this.handler != null) {
					// Removes every marked item, not only the one that was swiped last.
					ItemExpListManager.this.handler.removeSelectedItems();
				}
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		// show dialog
		AlertDialog alert = builder.create();
		alert.show();

		// vibrator feedback when shake gesture is detected.
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration is skipped when no vibrator service is returned.
		if (vibrator != null)
			vibrator.vibrate(500);

	}
}
