/*
 * Keeps one lazily created manager that reads and writes debug settings in the private
 * "debug_config" shared preferences. switchItems builds the item list for a screen type (1 for app
 * info, 2 for server hosts) and remembers that screen's preference key. saveConfig writes a server
 * host, talk-server host and ports, or channel taken from a Bundle. The mcs value is cached in a
 * static field: getMcs and reloadMcs refresh it from preferences, and onComment overwrites it
 * without saving. The name given to setServerName is what switchItems(2) hands to the server list.
 */
package com.meltavex.estate.deprecate.debugtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.network.NetworkConfig;

public class DebugManager {
    /**
     * Evaluated once when the class loads, so later changes to the API base URL do not change this
     * fallback.
     */
    private static final String defaultMcs = NetworkConfig.getApiBaseUrl();
    private static String status = "0";
    private static String mcs = defaultMcs;
    private static DebugManager instance = null;
    private SharedPreferences prefs;
    private Context context;
    private String serverName;
    private String configKey;
    DebugInfoItems currentItems = null;

    /**
     * Uses the application-wide context, so the preferences file is the same no matter which
     * component first calls getInstance.
     */
    private DebugManager() {
        context = EstateApplication.getContext();
        prefs = context.getApplicationContext().getSharedPreferences("debug_config",
                Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two managers with separate
     * state.
     */
    public synchronized static DebugManager getInstance() {
        if (instance == null) {
            instance = new DebugManager();
        }
        return instance;
    }

    /**
     * Clearing the static instance makes the next getInstance build a fresh manager; currentItems
     * keeps its reference here and only has its stream closed.
     */
    public void reset() {
        context = null;
        instance = null;

        if (currentItems != null) {
            currentItems.closeInputStream();
        }
    }

    public Context getContext() {
        return context;
    }

    public DebugInfoItems getCurrentItems() {
        return currentItems;
    }

    /**
     * Reads preferences on each call, so a value saved through saveConfig(2, ...) shows up
     * immediately and replaces anything onComment cached.
     */
    public String getMcs() {
        mcs = prefs.getString("debug_mcs", defaultMcs);
        return mcs;
    }


    /**
     * The previous list is cleared before the switch, so a type other than 1 or 2 leaves
     * currentItems null and configKey unchanged.
     */
    void switchItems(int type) {

        if (currentItems != null) {
            currentItems.clearItems();
            currentItems = null;
        }

        // 1: basic app info, 2: server host
        switch (type) {
            case 1:
                currentItems = AppInfoItems.create(instance);
                configKey = "debug_basic_info";
                break;
            case 2:
                currentItems = ServerItems.create("homethy_server", serverName);
                configKey = "debug_mcs";
                break;

        }
    }


    public void reloadMcs() {
        mcs = prefs.getString("debug_mcs", defaultMcs);

    }

    /**
     * Only type 2 is handled; the cached mcs changes in memory until the next getMcs or reloadMcs
     * rereads the stored value.
     */
    void onComment(int type, Bundle data) {
        if (type == 2) {
            mcs = data.getString(DebugInfoItem.KEY.COMMENT.name());
        }
    }


    /**
     * Maps the type to what gets stored: 2 and 4 store the COMMENT string under "debug_mcs" or
     * "debug_channel", and 3 stores the three talk-server values. Any other type returns false and
     * writes nothing.
     */
    public synchronized boolean saveConfig(int type, Bundle data) {

        String key = null;
        boolean isTalk = false;
        // 2: server host, 3: talk server, 4: channel
        switch (type) {
            case 2:
                key = "debug_mcs";
                break;
            case 3:
                isTalk = true;
                break;
            case 4:
                key = "debug_channel";
                break;
            default:
                return false;
        }

        SharedPreferences.Editor editor = prefs.edit();
        if (isTalk) {
            // Talk settings use the enum names as preference keys; a port missing from the Bundle
            // is stored as 0, because Bundle.getInt defaults to 0.
            editor.putString(DebugInfoItem.KEY.TALK_HOST.name(), data.getString(DebugInfoItem.KEY.TALK_HOST.name()));
            editor.putInt(DebugInfoItem.KEY.TALK_HTTP_PORT.name(), data.getInt(DebugInfoItem.KEY.TALK_HTTP_PORT.name()));
            editor.putInt(DebugInfoItem.KEY.TALK_SOCKET_PORT.name(), data.getInt(DebugInfoItem.KEY.TALK_SOCKET_PORT.name()));
        } else {
            editor.putString(key, data.getString(DebugInfoItem.KEY.COMMENT.name()));
        }


        // commit writes synchronously and returns whether the write succeeded, which becomes the
        // method's result.
        return editor.commit();
    }

    public void setServerName(String servername) {
        serverName = servername;
    }

    /**
     * Both checks return true unconditionally, so any caller gating on them always proceeds.
     */
    public static boolean isDebugBuild() {
        return true;
    }

    public static boolean isDebugEnabled() {
        return true;
    }
}
