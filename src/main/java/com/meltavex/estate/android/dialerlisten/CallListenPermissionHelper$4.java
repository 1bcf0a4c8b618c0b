package com.meltavex.estate.android.dialerlisten;

import com.meltavex.estate.android.setting.CommonCenterDialog;

/**
 * Cancel-button listener; reports denial only when a check was supplied.
 */
final class CallListenPermissionHelper$4
    implements CommonCenterDialog.IOnCancelCLickListener {

  CallListenPermissionCheck permissionCheck;

  @Override
  public void onCancel() {
    if (permissionCheck != null) {
      permissionCheck.onPermissionDenied();
    }
  }
}
