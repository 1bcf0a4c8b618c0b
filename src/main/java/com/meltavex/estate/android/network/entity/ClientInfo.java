/*
 * Process-wide singleton that describes this device and app build, serialized by Gson under the
 * names given in each annotation. Every field is computed once, when the class creates its
 * instance, so EstateApplication's context must already exist and the appid string resource must
 * parse as an integer, or class initialization fails. The device id is read from the client_info
 * preferences first and generated only when none is stored, which keeps it stable across launches.
 */
package com.meltavex.estate.android.network.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.gson.annotations.SerializedName;
import com.meltavex.estate.android.AppConfig;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialerlisten.PermissionUtil;
import com.meltavex.estate.utils.PreferenceHelper;
import com.meltavex.estate.utils.SysUtils;

import java.util.TimeZone;
import java.util.UUID;

import lombok.Data;

@Data
public final class ClientInfo {
    private static final ClientInfo instance = new ClientInfo();

    @SerializedName("os")
    private final String os = Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE;
    @SerializedName("version")
    private final String version = AppConfig.getVersionName();
    @SerializedName("fromId")
    private final int fromId = AppConfig.getFromId();
    /**
     * Serialized as deviceId, whatever the field name.
     */
    @SerializedName("deviceId")
    private final String deviceId2 = resolveDeviceId(EstateApplication.getContext());
    @SerializedName("mac")
    private final String mac = resolveMacAddress(EstateApplication.getContext());
    @SerializedName("appId")
    private final int appId = Integer.parseInt(EstateApplication.getContext().getString(R.string.appid));
    @SerializedName("model")
    private final String model = Build.MODEL;
    /**
     * Raw UTC offset in seconds, ignoring daylight saving; for example, UTC+8 gives 28800000 ms /
     * 1000 = 28800.
     */
    @SerializedName("timezone")
    private final int timezone = TimeZone.getDefault().getRawOffset() / 1000;

    private ClientInfo() {
    }

    public static ClientInfo getInstance() {
        return instance;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String resolveDeviceId(Context context) {
        PreferenceHelper preference = new PreferenceHelper(context, "client_info", false);
        String deviceId;
        String saveId;
        saveId = preference.getString("device_id", "");
        // Only when nothing is stored yet: API 29 and later derive an id from build properties,
        // older systems use the telephony device id when phone-state permission is granted, and
        // otherwise a random UUID is used. The result is saved, so later calls return it.
        if (TextUtils.isEmpty(saveId)) {
            if (Build.VERSION.SDK_INT >= 29) {
                saveId = buildFallbackDeviceId();
            } else if (PermissionUtil.hasPermission("android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) EstateApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
                saveId = deviceId;
            } else {
                saveId = UUID.randomUUID().toString();
            }
            preference.putString("device_id", saveId);
        }
        return saveId;
    }

    private String resolveMacAddress(Context context) {
        // Without phone-state permission the mac field is left null.
        return PermissionUtil.hasPermission("android.permission.READ_PHONE_STATE")
                ? SysUtils.getWifiMacAddress(context)
                : null;
    }

    @SuppressLint({"MissingPermission"})
    @RequiresApi
    private String buildFallbackDeviceId() {
        // The seed is "35" followed by each of thirteen build strings' length mod 10, one digit
        // each; for example, BRAND "google" contributes 6.
        String uniqueId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        try {
            String _id = Build.getSerial();
            // The seed's hash becomes the high 64 bits and the serial's hash the low 64 bits of
            // the UUID.
            uniqueId = new UUID(uniqueId.hashCode(), _id.hashCode()).toString();
            return uniqueId;
        } catch (Exception ignored) {
            // If reading the serial throws, a constant low half is used, so the id depends only on
            // the build-property seed.
            uniqueId = new UUID(uniqueId.hashCode(), -905839116L).toString();
        }
        return uniqueId;
    }
}
