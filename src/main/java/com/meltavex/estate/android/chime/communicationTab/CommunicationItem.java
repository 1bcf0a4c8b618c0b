/*
 * Turns a JSON array of news entries into CommunicationItem objects. Each field is read with a
 * default when its key is missing. "content" is taken as plain text for newsType 3 and is
 * otherwise parsed as JSON text holding queryId, subject and snippet. An empty subject is replaced
 * by a no-subject string, and only entries with version 1 are returned.
 */
package com.meltavex.estate.android.chime.communicationTab;

import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 沟通列表Item实体
 */

public class CommunicationItem {

	public long nid;
	public int newsType;
	public long count;
	public boolean hasUnRead;
	public long fromId = 0;
	public String fromName = "";
	public long toId = 0;
	/**
	 * The default subject is read from the application's resources each time an item is created,
	 * so the application context must already exist.
	 */
	public String subject = EstateApplication.getContext().getResources().getString(R.string.lead_email_coverage_new_text_str);
	public String snippet = "";
	public long utcTime = 0;
	public String queryId = "";
	public int version;
	public String source;

	public static List<CommunicationItem> parseList(JsonArray itemsJson) {
		List<CommunicationItem> items = new ArrayList<CommunicationItem>();
		for (int i = 0; i < itemsJson.size(); i++) {
			CommunicationItem item = new CommunicationItem();
			// Each element is cast to JsonObject, so every element must be an object.
			JsonObject obj = (JsonObject) itemsJson.get(i);

			item.nid = obj.containsKey("nid") ? obj.getNum("nid") : 0;
			item.newsType = obj.containsKey("newsType") ? (int) obj.getNum("newsType") : 0;
			item.count = obj.containsKey("count") ? obj.getNum("count") : 0;
			item.hasUnRead = obj.containsKey("hasUnRead") && obj.getBool("hasUnRead");
			item.source = obj.containsKey("source") ? obj.getString("source") : "";

			if (obj.containsKey("from")) {
				JsonObject fromObj = obj.getJsonObject("from");
				item.fromName = fromObj.containsKey("fullName") ? fromObj.getString("fullName") : "";
				item.fromId = fromObj.containsKey("id") ? fromObj.getNum("id") : 0;
			}
			if (obj.containsKey("to")) {
				JsonObject toObj = obj.getJsonObject("to");
				item.toId = toObj.containsKey("id") ? toObj.getNum("id") : 0;
			}
			item.utcTime = obj.containsKey("utcTime") ? obj.getNum("utcTime") : 0;
			item.version = obj.containsKey("version") ? (int) obj.getNum("version") : 0;
			String content = "";
			if (obj.containsKey("content")) {
				content = obj.getString("content");
			}

			// For newsType 3, a non-empty content becomes the snippet and the subject gets the
			// field's default string; an empty content leaves the defaults.
			if (item.newsType == 3) {
				if (!TextUtils.isEmpty(content)) {
					item.queryId = "";
					item.subject = EstateApplication.getContext().getResources().getString(R.string.lead_email_coverage_new_text_str);
					item.snippet = content;
				}

			} else {
				if (!TextUtils.isEmpty(content)) {
					// Any other type stores content as JSON text. A key missing inside it gives an
					// empty string, and the subject fallback below covers an empty subject.
					JsonObject contentObj = (JsonObject) JsonParser.parse(content);

					item.queryId = contentObj.containsKey("queryId") ? contentObj.getString("queryId") : "";
					item.subject = contentObj.containsKey("subject") ? contentObj.getString("subject") : "";
					item.snippet = contentObj.containsKey("snippet") ? contentObj.getString("snippet") : "";
				}
			}

			if (TextUtils.isEmpty(item.subject)) {
				item.subject = EstateApplication.getContext().getResources().getString(R.string.lead_time_line_no_subject);
			}

			// Entries with any other version are dropped, and a missing version reads as 0, so
			// entries with versions 1, 2 and 1 give two items.
			if (item.version == 1) {
				items.add(item);
			}
		}
		return items;
	}
}
