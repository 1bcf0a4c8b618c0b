/*
 * Shows the debug preference screen from R.xml.debug_preference. Clicking the "debug_basic_info"
 * or "debug_mcs" entry opens DebugConfigListActivity with the config file path and type 1 or 2,
 * the same types DebugManager.switchItems handles.
 */
package com.meltavex.estate.deprecate.debugtools;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

@SuppressWarnings("deprecation")
public class DebugManagerActivity extends PreferenceActivity {

    /**
     * Built once per activity instance under the "rrdc" cache directory and passed to the list
     * screen as an extra.
     */
    public String configFilePath = Methods.getCachePath("rrdc") + "/debug_config.xml";

    private boolean onBasicInfoClick(Preference clicked) {
        openConfigList(1);
        return true;
    }

    private boolean onMcsClick(Preference clicked) {
        openConfigList(2);
        return true;
    }

    /**
     * The receiving activity reads "config_file_path" and "config_setting_type", so these extra
     * names must match there.
     */
    void openConfigList(int type) {
        Intent intent = new Intent(this, DebugConfigListActivity.class);
        intent.putExtra("config_file_path", configFilePath);
        intent.putExtra("config_setting_type", type);
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.debug_preference);

        // Both keys must exist in debug_preference, because the result of findPreference is used
        // without a null check.
        Preference preference = findPreference("debug_basic_info");
        preference.setOnPreferenceClickListener(clicked -> onBasicInfoClick(clicked));
        preference = findPreference("debug_mcs");
        preference.setOnPreferenceClickListener(clicked -> onMcsClick(clicked));
    }
}
