/*
 * Handles the server reply for opportunity settings. It turns the received models into list items
 * and replaces the fragment's shared item list in place, then saves the items to shared
 * preferences and attaches a fresh adapter.
 */
package com.meltavex.estate.android.setting.notification;

import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.http.GsonResponse;

import java.util.List;

/**
 * Response of opportunity settings.
 */
class OpportunitySettingsResponse extends GsonResponse<List<OpportunitySettingsModel>> {
    /**
     * Must be assigned before a reply arrives, since onSuccess reads its list and views without a
     * null check.
     */
    SettingNotificationFragment fragment;

    protected OpportunitySettingsResponse() {
        super(null, false);
    }

    @Override
    public void onSuccess(INetRequest request, List<OpportunitySettingsModel> models) {
        if (models != null) {
            List<SettingOpportunityItem> items = SettingOpportunityItem.fromModels(models);
            fragment.opportunityItems.clear();
            fragment.opportunityItems.addAll(items);
            SettingOpportunityItem.saveToSharedPreference(items);
            fragment.opportunityList.setAdapter(new SettingOpportunityAdapter(fragment.getHostActivity(), fragment.opportunityItems));
        }
    }
}
