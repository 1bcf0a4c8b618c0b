/*
 * Builds a lead summary from a JSON object, taking each field only when its key is present and
 * otherwise using zero, false or an empty string, then derives a display name from the two name
 * parts. The count fields read the keys "viewedHouse", "favoriteHouse" and "openedEmail" and are
 * narrowed to int.
 */
package com.meltavex.estate.android.activities.modle;

import android.text.TextUtils;

import com.meltavex.estate.utils.json.JsonObject;

public class ActiveLeadModel {

	public long id;
	public String firstName;
	public String lastName;
	public long lastClientTrackingTime;
	public long createTime;
	public int viewedHouseCount;
	public int favoriteHouseCount;
	public int openedEmailCount;
	public boolean newLead;
	
	public String fullName;

	public static ActiveLeadModel parse(JsonObject json) {
		if(json == null) {
			return null;
		}
		ActiveLeadModel model = new ActiveLeadModel();
		model.id = json.containsKey("id") ? json.getNum("id") : 0;
		model.firstName = json.containsKey("firstName") ? json
				.getString("firstName") : "";
		model.lastName = json.containsKey("lastName") ? json
				.getString("lastName") : "";
		model.lastClientTrackingTime = json.containsKey("lastClientTrackingTime") ? json
				.getNum("lastClientTrackingTime") : 0;
		model.createTime = json.containsKey("createTime") ? json
				.getNum("createTime") : 0;
		model.viewedHouseCount = json.containsKey("viewedHouse") ? (int) json
				.getNum("viewedHouse") : 0;
		model.favoriteHouseCount = json.containsKey("favoriteHouse") ? (int) json
				.getNum("favoriteHouse") : 0;
		model.openedEmailCount = json.containsKey("openedEmail") ? (int) json
				.getNum("openedEmail") : 0;
		model.newLead = json.containsKey("newLead") ? json.getBool("newLead") : false;
		// When both parts are present the result is "first last" with each part trimmed, but a
		// single part is kept untrimmed, e.g. (" Ann", "") gives " Ann". Every branch assigns a
		// non-null string, so fullName is never null.
		if(!TextUtils.isEmpty(model.firstName) && !TextUtils.isEmpty(model.lastName)) {
			StringBuffer sb = new StringBuffer();
			sb.append(model.firstName.trim()).append(" ").append(model.lastName.trim());
			model.fullName = new String(sb);
		} else if(!TextUtils.isEmpty(model.firstName)){
			model.fullName = model.firstName;
		} else if(!TextUtils.isEmpty(model.lastName)){
			model.fullName = model.lastName;
		} else {
			model.fullName = "";
		}
		return model;
	}
}
