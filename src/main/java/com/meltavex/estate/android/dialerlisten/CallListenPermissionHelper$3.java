package com.meltavex.estate.android.dialerlisten;

import android.app.Activity;

import com.meltavex.estate.android.setting.CommonCenterDialog;

/**
 * OK-button listener that opens this app's settings page using the stored activity and request
 * code.
 */
final class CallListenPermissionHelper$3
    implements CommonCenterDialog.IOnOKCLickListener {

  Activity activity;

  int requestCode;

  @Override
  public void onOk() {
    CallListenPermissionHelper.openAppSettings(activity, requestCode);
  }
}
