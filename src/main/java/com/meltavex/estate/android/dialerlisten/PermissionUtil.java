/*
 * Reports whether the app holds a permission, choosing how to check by device version and by the
 * app's own target SDK.
 */
package com.meltavex.estate.android.dialerlisten;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.meltavex.estate.android.EstateApplication;

public class PermissionUtil {
    /**
     * Reads targetSdkVersion from the app's own package info; any failure yields -1, which
     * hasPermission treats as not granted.
     */
    private static int getTargetSdkVersion() {
        try {
            return EstateApplication.getContext().getPackageManager().
                    getPackageInfo(EstateApplication.getContext().getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean hasPermission(String permission) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion = getTargetSdkVersion();
            if (targetSdkVersion == -1) {
                return false;
            }

            // For apps targeting below M, PermissionChecker is used because it also reflects
            // app-op state the user may have turned off in settings.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                return EstateApplication.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return PermissionChecker.checkSelfPermission(EstateApplication.getContext(), permission) == PermissionChecker.PERMISSION_GRANTED;
            }
        }

        // Devices below M grant permissions at install, so the permission is reported as held.
        return true;
    }
}
