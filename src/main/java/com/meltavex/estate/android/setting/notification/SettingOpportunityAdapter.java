/*
 * Binds SettingOpportunityItem rows into recycled holders and turns each switch toggle into a
 * server request. The holder's listener reads the group and item names back from the row's text
 * views. updatePushFlag sends those names with the new flag, and the reply is handled on the UI
 * thread of the Activity passed in as context. The items list is shared between binding and reply
 * handling, so a successful reply writes the new flag into the same object that later binds read.
 */
package com.meltavex.estate.android.setting.notification;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.http.GsonResponse;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

/**
 * Lists opportunity push settings, one row per item with a group header, a name and a switch. A
 * switch change is sent to the server, and only a success keeps it in the row's item and refetches
 * and saves all settings.
 */
public class SettingOpportunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The reply handler casts this to Activity to reach runOnUiThread, so it must be an Activity
     * and not an application context.
     */
    Context context;
    /**
     * Kept as passed in, not copied; a successful toggle changes pushFlag on these elements in
     * place.
     */
    List<SettingOpportunityItem> items;

    public SettingOpportunityAdapter(@NonNull Context context,
                                     @NonNull List<SettingOpportunityItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // NOTE: Only init UI;
        SettingOpportunityItem item = this.items.get(position);
        // onCreateViewHolder only builds SettingOpportunityHolder, so this cast holds for every
        // holder it receives.
        SettingOpportunityHolder settingHolder = (SettingOpportunityHolder) holder;
        settingHolder.itemNameView.setText(item.getItemName());
        settingHolder.groupNameView.setText(item.getGroupName());
        settingHolder.switchButton.setStatus(item.isPushFlag());
        // Only the first row of a group shows the header. Holders are recycled, so both branches
        // are needed; otherwise a hidden header would stay hidden when the holder later shows a
        // first row.
        if (!item.isFirstInGroup()) {
            settingHolder.groupNameView.setVisibility(View.GONE);
        } else {
            settingHolder.groupNameView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(this.context).inflate(R.layout.notification_setting_opportunity_item, parent, false);
        return new SettingOpportunityHolder(v);
    }

    public class SettingOpportunityHolder extends RecyclerView.ViewHolder {
        public TextView        groupNameView;
        public TextView        itemNameView;
        public SlipButton      switchButton;

        public SettingOpportunityHolder(View v) {
            super(v);
            this.groupNameView = (TextView) v.findViewById(R.id.notification_setting_item_group_name);
            this.itemNameView = (TextView) v.findViewById(R.id.notification_setting_item_tv);
            this.switchButton = (SlipButton) v.findViewById(R.id.notification_setting_item_switch);
            // Set once per holder, not per bind, so it reads whatever row the holder shows when
            // the switch changes.
            this.switchButton.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void onChanged(View v, boolean b) {
                    // The group name comes from the header view even when it is GONE, because
                    // onBindViewHolder sets its text for every row.
                    updatePushFlag(groupNameView.getText().toString(), itemNameView.getText().toString(),
                            b, (SlipButton) v);
                }
            });
        }

        /**
         * Refetches every group from the server and overwrites the stored settings with the
         * flattened list. A null list leaves storage as it was. The adapter's own items are not
         * replaced.
         */
        final void fetchOpportunitySettings() {
            ServiceProvider.listPushPermissionOpportunities(new GsonResponse<List<OpportunitySettingsModel>>(
                    new TypeToken<List<OpportunitySettingsModel>>() {}.getType(), true) {
                @Override
                public void onSuccess(INetRequest request, List<OpportunitySettingsModel> list) {
                    if (null != list) {
                        SettingOpportunityItem.saveToSharedPreference(SettingOpportunityItem.fromModels(list));
                    }
                }
            });
        }

        /**
         * pushFlag is the state the switch was moved to; b is the switch whose status is set from
         * the reply.
         */
        private void updatePushFlag(@NonNull String group, @NonNull String item,
                                    boolean pushFlag, @NonNull SlipButton b) {
            // Taken now: by the time the reply comes this holder may show another row.
            SettingOpportunityItem shown = items.get(getAdapterPosition());
            ServiceProvider.setOpportunityPushPermission(group, item,
                    pushFlag, new INetResponse() {
                        @Override
                        protected void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the switch and the row's item keep the new state
                                    // and the saved settings are refreshed. On failure it reverts
                                    // to the previous state.
                                    if (Methods.noError(jsonValue)) {
                                        // Reasserts the new state on the switch that changed.
                                        b.setStatus(pushFlag);
                                        // Without this a later bind of the row would restore the
                                        // old flag from the item.
                                        shown.pushFlag = pushFlag;
                                        fetchOpportunitySettings();
                                    } else {
                                        // On failure the switch goes back to the state it had
                                        // before the toggle.
                                        b.setStatus(!pushFlag);
                                    }
                                }
                            });
                        }
                    });
        }
    }

}
