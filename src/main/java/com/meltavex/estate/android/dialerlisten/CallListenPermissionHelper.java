package com.meltavex.estate.android.dialerlisten;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.setting.CommonCenterDialog;

public class CallListenPermissionHelper {

	/**
	 * All four must be held; hasPermissions is false if any one is missing.
	 */
	private static String[] requiredPermissions = new String[]{
			Manifest.permission.READ_CALL_LOG,
			Manifest.permission.WRITE_CALL_LOG,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_SMS
	};

	public static boolean hasPermissions() {
		return checkPermissions(requiredPermissions);
	}

	public static boolean hasOverlayPermission() {
		// Drawing over other apps became a user-granted setting in API 23; below that it is
		// granted at install, so true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(EstateApplication.getContext());
		}
		
		return true;
	}

	private static boolean checkPermissions(String[] permissionArray) {
		// An empty list counts as not granted rather than trivially granted.
		if (permissionArray == null || permissionArray.length == 0) {
			return false;
		}
		
		for (String permission : permissionArray){
			if (!PermissionUtil.hasPermission(permission)) {
				return false;
			}
		}

		return true;
	}


	/**
	 * Calls onPermissionGranted at once if overlays are already allowed. Otherwise the settings
	 * result returns through the activity with requestCode, and check only hears about a cancel.
	 */
	public static void requestOverlayPermission(Activity activity, int requestCode, CallListenPermissionCheck check) {
		if (hasOverlayPermission()) {
			if (check != null) {
				check.onPermissionGranted();
			}
		} else {
			showOverlayPermissionGuide(activity, requestCode, check);
		}
	}

	private static void showOverlayPermissionGuide(Activity activity, int requestCode, CallListenPermissionCheck check) {
		final CommonCenterDialog dialog = new CommonCenterDialog(activity);
		dialog.setBody(activity.getResources().getString(R.string.call_reminder_draw_over_permission_guide_in_setting));
		dialog.setTitleVisible(true);
		dialog.setTitle(activity.getString(R.string.guide2_title));
		dialog.setOkText(activity.getResources().getString(R.string.call_reminder_settings));
		dialog.setCancelText(activity.getResources().getString(R.string.left_title_cancel));

		dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
			@Override
			public void onOk() {
				// The package URI opens the overlay setting page for this app directly.
				Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + EstateApplication.getContext().getPackageName()));
				activity.startActivityForResult(overlayIntent, requestCode);
			}
		});

		dialog.setOnCancelClickListener(new CommonCenterDialog.IOnCancelCLickListener() {
			@Override
			public void onCancel() {
				if (check != null) {
					check.onPermissionDenied();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Opens this app's details page in system settings; the result returns to activity with
	 * requestCode.
	 */
	static void openAppSettings(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + EstateApplication.getContext().getPackageName()));
		activity.startActivityForResult(intent, requestCode);
	}
}
