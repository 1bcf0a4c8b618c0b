/*
 * Persists IM user settings. The notification toggle and earphone mode are boolean flags kept
 * through SettingManager. The status bar notification config is kept as one JSON string through
 * the module's preference helper. setNotifyToggle both saves the flag and applies it to the NIM
 * client at once. The config is flattened field by field into JSON on save and rebuilt into a new
 * StatusBarNotificationConfig on load, so the writer and the reader must use the same keys.
 */
package com.meltavex.estate.im.config.preference;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.utils.json.JsonObject;

import org.json.JSONObject;

/**
 * 用户偏好设置存储。单一文件存储，key-value键值对。
 */
public class UserPreferences {

    public static void setNotifyToggle(boolean isOn) {
        putBoolean("sb_notify_toggle", isOn);
        // The SDK is switched right away, so the new state takes effect without waiting for a
        // later read of the stored flag.
        NIMClient.toggleNotification(isOn);
    }

    public static boolean isNotifyToggle() {
        // Defaults to on when the flag has never been saved.
        return getBoolean("sb_notify_toggle", true);
    }

    public static void setStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        putNotificationConfig("KEY_STATUS_BAR_NOTIFICATION_CONFIG", config);
    }

    public static StatusBarNotificationConfig getStatusBarNotificationConfig() {
        return getNotificationConfig("KEY_STATUS_BAR_NOTIFICATION_CONFIG");
    }

    public static boolean isEarphoneMode() {
        // Defaults to on when earphone mode has never been saved.
        return getBoolean("KEY_EARPHONE_MODE", true);
    }

    public static void setEarphoneMode(boolean isOn) {
        putBoolean("KEY_EARPHONE_MODE", isOn);
    }

    /**
     * ***************************************  基础存取  ****************************************
     */

    private static void putBoolean(String key, boolean value) {
        SettingManager.getInstance().putFlag(key, value);
    }

    private static boolean getBoolean(String key, boolean value) {
        return SettingManager.getInstance().getFlag(key, value);
    }

    private static void putNotificationConfig(String key, StatusBarNotificationConfig config) {
        JSONObject object = new JSONObject();
        // A JSONException from put is printed and swallowed, and the puts after it are skipped, so
        // an object holding only the earlier fields is still saved below.
        try {
            object.put("downTimeBegin", config.downTimeBegin);
            object.put("downTimeEnd", config.downTimeEnd);
            object.put("downTimeToggle", config.downTimeToggle);
            object.put("ring", config.ring);
            object.put("vibrate", config.vibrate);
            object.put("notificationSmallIconId", config.notificationSmallIconId);
            object.put("notificationSound", config.notificationSound);
            object.put("hideContent", config.hideContent);
            // The LED keys are lowercase and differ from the field names; the reader uses the same
            // lowercase spellings, and both sides must change together.
            object.put("ledargb", config.ledARGB);
            object.put("ledonms", config.ledOnMs);
            object.put("ledoffms", config.ledOffMs);
            object.put("titleOnlyShowAppName", config.titleOnlyShowAppName);
        }catch (Exception e){
            e.printStackTrace();
        }
        ModuleProvider.getInstance().getPreferenceHelper().putString(key, object.toString());
    }

    private static StatusBarNotificationConfig getNotificationConfig(String key) {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        // A missing key yields an empty string, which is what gets parsed.
        String sm = ModuleProvider.getInstance().getPreferenceHelper().getString(key, "");
        try{
            JsonObject smObject = JsonObject.parseObject(sm);
            if(smObject== null)
            {
                // When parsing gives null, the caller receives null rather than a default config,
                // so callers must handle null.
                return null;
            }
            config.downTimeBegin = smObject.getString("downTimeBegin");
            config.downTimeEnd = smObject.getString("downTimeEnd");
            config.downTimeToggle = smObject.getBool("downTimeToggle");
            config.ring = smObject.getBool("ring");
            config.vibrate = smObject.getBool("vibrate");
            // getNum's result is narrowed with an int cast for the icon id and the three LED
            // fields.
            config.notificationSmallIconId = (int)smObject.getNum("notificationSmallIconId");
            config.notificationSound = smObject.getString("notificationSound");
            config.hideContent = smObject.getBool("hideContent");
            config.ledARGB = (int)smObject.getNum("ledargb");
            config.ledOnMs = (int)smObject.getNum("ledonms");
            config.ledOffMs = (int)smObject.getNum("ledoffms");
            config.titleOnlyShowAppName = smObject.getBool("titleOnlyShowAppName");
        }catch (Exception e){
            e.printStackTrace();
        }
        return config;
    }
}
