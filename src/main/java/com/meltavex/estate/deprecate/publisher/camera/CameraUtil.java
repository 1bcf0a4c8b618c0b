package com.meltavex.estate.deprecate.publisher.camera;

import android.os.Build;

public class CameraUtil {
    public static int getCameraCount() {
        return android.hardware.Camera.getNumberOfCameras();
    }

    /**
     * True when the device has more than one camera to switch between.
     */
    public static boolean supportsSwitchCamera() {
        return getCameraCount() > 1;
    }

    /**
     * True from API 14 on.
     */
    public static boolean isFaceDetectionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Returns the index of the first camera that reports that facing, otherwise 0.
     */
    public static int findCameraIdByFacing(final int facing) {
        final int cameraCount = getCameraCount();
        for (int i = 0; i < cameraCount; i++) {
            final android.hardware.Camera.CameraInfo i_info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(i, i_info);
            if (i_info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * True only above API 9, strictly greater than GINGERBREAD.
     */
    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD;
    }

}
