/*
 * Builds string cache keys for smart plans and stores or reads a template list in an Intent under
 * one extra key.
 */
package com.meltavex.estate.android.people.lead.util;

import android.content.Intent;

import com.meltavex.estate.android.people.lead.dripmail.model.SmartPlanTemplateInfo;

import java.util.ArrayList;
import java.util.List;

public final class SmartPlanUtil {

    /**
     * Key from an id alone; for example, buildKeyFromId(5) gives "-15".
     */
    public static String buildKeyFromId(int id) {
        return buildCacheKey(-1, id);
    }

    /**
     * A plan id other than -1 becomes the key by itself. Only -1 is joined with the day position.
     * For example, (42, 3) gives "42" and (-1, 3) gives "-13".
     */
    public static String buildCacheKey(long nextPlanId, int nextDayPosition) {
        if (nextPlanId != -1) {
            return nextPlanId + "";
        }
        return "" + nextPlanId + nextDayPosition;
    }


    public static Intent buildResultIntent(List<SmartPlanTemplateInfo> plans) {
        Intent taskInfoIntent = new Intent();
        // Copied into a new ArrayList because the extra takes an ArrayList. getTemplatesFromIntent
        // reads it back under the same key.
        taskInfoIntent.putParcelableArrayListExtra("key_smart_plan_template", new ArrayList<>(plans));
        return taskInfoIntent;
    }

    public static List<SmartPlanTemplateInfo> getTemplatesFromIntent(Intent intent) {
        return intent.getParcelableArrayListExtra("key_smart_plan_template");
    }
}
