/*
 * Carries the full generic type List<OpportunitySettingsModel> so Gson can turn a JSON array into
 * that list.
 */
package com.meltavex.estate.android.setting.notification;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class OpportunitySettingsTypeToken extends TypeToken<List<OpportunitySettingsModel>> {
}
