/*
 * Holds one push setting row and converts between three forms: server group models, the flat row
 * list the adapter shows, and indexed entries in SettingManager storage. fromModels and
 * fromSharedPreference each build a flat list in group order and mark the row that should carry a
 * group header. saveToSharedPreference writes a flat list back by index, and fromSharedPreference
 * reads it by the same indices. groupName and firstInGroup are transient, so Gson skips them and
 * only itemName and pushFlag come from JSON.
 */
package com.meltavex.estate.android.setting.notification;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.meltavex.estate.android.core.SettingManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class SettingOpportunityItem {
    @SerializedName("groupName")
    public transient String groupName;
    @SerializedName("itemName")
    public String itemName;
    @SerializedName("pushFlag")
    public boolean pushFlag;
    // NOTE; true for the first item of each OpportunitySettingsModel group;
    public transient boolean firstInGroup;

    public SettingOpportunityItem(String groupName, String itemName,
                                  boolean pushFlag, boolean firstInGroup) {
        this.groupName = groupName;
        this.itemName = itemName;
        this.pushFlag = pushFlag;
        this.firstInGroup = firstInGroup;
    }

    /**
     * Flattens groups in order. For example, group A with items x and y plus group B with z gives
     * (A,x,true), (A,y,false), (B,z,true). Null or empty input gives an empty list, and a group
     * with no items is logged and skipped, so it gets no header row.
     */
    public static List<SettingOpportunityItem> fromModels(List<OpportunitySettingsModel> models) {
        List<SettingOpportunityItem> ret = new ArrayList<>();
        if (null == models || models.size() == 0) {
            return ret;
        }

        for (OpportunitySettingsModel m : models) {
            if (null == m.detailItem || m.detailItem.size() == 0) {
                Log.i("SettingNotificationFrmt", "group " + m.name + " detailItem is null/zero.");
                continue;
            }
            boolean first = true;
            for (SettingOpportunityItem n : m.detailItem) {
                // Each detailItem is itself a SettingOpportunityItem parsed from JSON with only
                // itemName and pushFlag set, so the group name comes from the model.
                SettingOpportunityItem item = new SettingOpportunityItem(m.name, n.itemName, n.pushFlag, first);
                if (first) {
                    first = false;
                }
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Rebuilds firstInGroup from the first occurrence of each group name in stored order. Stored
     * groups A, A, B, A mark only indices 0 and 2, so a group that reappears later gets no second
     * header.
     */
    public static List<SettingOpportunityItem> fromSharedPreference() {
        List<SettingOpportunityItem> ret = new ArrayList<>();
        SettingManager mgr = SettingManager.getInstance();
        int cnt = mgr.getOpportunitySettingsCount();
        Set<String> visitedGroup = new HashSet<>();
        for (int i = 0; i < cnt; ++i) {
            SettingOpportunityItem item = new SettingOpportunityItem(mgr.getOpportunityGroupName(i),
                    mgr.getOpportunityItemName(i), mgr.isOpportunityPushFlag(i),
                    !visitedGroup.contains(mgr.getOpportunityGroupName(i)));
            // Added after the row is built, so each row is checked only against earlier rows.
            visitedGroup.add(item.groupName);
            ret.add(item);
        }
        return ret;
    }

    /**
     * Writes the count, then each row at its index. A null list leaves storage untouched. Rows
     * past the new count stay stored but are never read, because fromSharedPreference stops at the
     * count.
     */
    public static void saveToSharedPreference(List<SettingOpportunityItem> items) {
        if (null == items) {
            return;
        }
        SettingManager mgr = SettingManager.getInstance();
        mgr.setOpportunitySettingsCount(items.size());
        for (int cnt = 0; cnt < items.size(); ++cnt) {
            SettingOpportunityItem item = items.get(cnt);
            mgr.setOpportunityGroupName(cnt, item.groupName);
            mgr.setOpportunityItemName(cnt, item.itemName);
            mgr.setOpportunityPushFlag(cnt, item.pushFlag);
        }
    }
}
