/*
 * Parses activity feed entries from JSON into flat records and maps numeric timeline types to
 * label text. parseList walks a JSON array and calls parse on each element. parse reads the
 * top-level lead and timeline fields, then fields from a nested "content" object and from
 * "content.activityContent" under it. Missing keys give zero, false or null instead of failing.
 * FeedType holds the code-to-label table that getNameBytype scans.
 */
package com.meltavex.estate.android.activities.modle;

import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeedInfo {

	private static final String TAG = "ActivityFeedInfo";

	public long leadId;
	public int timelineType;
	public long timelineTime;
	public String leadFirstName;
	public String leadLastName;
	public String leadFullName;
	// fields from "content"
	public String propertyAddress;
	public int viewedTimes;
	public JsonArray propertyPic;
	public String beds;
	public String baths;
	public String propertyType;
	public String price;
	public String searchedKeywords;
	public String propertyUrl;
	public String searchResultUrl;
	// fields from "content.activityContent"
	public String activityMessage;
	public String activityRefId;
	/**
	 * Read from "content" itself, like the property fields above, not from "activityContent".
	 */
	public String leadName;
	public String listingText;
	public String listingUrl;
	public String message;
	public String clientTrackingContent;
	public String viewType;
	public boolean newLead;

	/**
	 * Joins the names with one space, trimming each part, and drops a missing or empty part, e.g.
	 * (" Ann ", "Lee") gives "Ann Lee", ("", " Lee") gives "Lee", and two empty parts give "". A
	 * part made only of spaces still counts as present, so ("  ", "Lee") gives " Lee".
	 */
	public static String joinName(String firstName, String lastName) {
		if(!TextUtils.isEmpty(firstName)
				&& !TextUtils.isEmpty(lastName)) {
			StringBuffer sb = new StringBuffer();
			sb.append(firstName.trim()).append(" ")
			.append(lastName.trim());
			return sb.toString();
		} else if(!TextUtils.isEmpty(firstName)) {
			return firstName.trim();
		} else if(!TextUtils.isEmpty(lastName)) {
			return lastName.trim();
		}
		return "";
	}

	/**
	 * Always returns a new object, never null. For a null json every field keeps its Java default,
	 * leadFullName included, because joinName is only reached for non-null input.
	 */
	public static ActivityFeedInfo parse(JsonObject json) {
		ActivityFeedInfo info = new ActivityFeedInfo();
		if (json != null) {
			info.leadId = json.containsKey("leadId") ? json.getNum("leadId")
					: 0;
			info.timelineType = json.containsKey("timelineType") ? (int) json
					.getNum("timelineType") : 0;
			info.timelineTime = json.containsKey("timelineTime") ? json
					.getNum("timelineTime") : 0;

			// Absent name keys stay null here, and joinName treats null the same as empty.
			info.leadFirstName = json.containsKey("leadFirstName") ? json
					.getString("leadFirstName") : null;
			info.leadLastName = json.containsKey("leadLastName") ? json
					.getString("leadLastName") : null;
			info.leadFullName = joinName(info.leadFirstName, info.leadLastName);
			// A missing or null "content" leaves every content-derived field null and viewedTimes
			// at 0.
			if (json.containsKey("content")) {
				JsonObject content = json.getJsonObject("content");
				if (content != null) {

					info.propertyAddress = content
							.containsKey("propertyAddress") ? content
							.getString("propertyAddress") : null;
					info.viewedTimes = content.containsKey("viewedTimes") ? (int) content
							.getNum("viewedTimes") : 0;
					info.propertyPic = content.containsKey("propertyPic") ? content
							.getJsonArray("propertyPic") : null;
					info.beds = content.containsKey("beds") ? content
							.getString("beds") : null;
					info.baths = content.containsKey("baths") ? content
							.getString("baths") : null;
					info.propertyType = content.containsKey("propertyType") ? content
							.getString("propertyType") : null;
					info.price = content.containsKey("price") ? content
							.getString("price") : null;
					info.searchedKeywords = content
							.containsKey("searchedKeywords") ? content
							.getString("searchedKeywords") : null;
					info.propertyUrl = content.containsKey("propertyUrl") ? content
							.getString("propertyUrl") : null;
					info.searchResultUrl = content.containsKey("searchResultUrl") ? content
							.getString("searchResultUrl") : null;
					// activityContent
					if (content.containsKey("activityContent")) {
						// Its "message" goes to activityMessage, separate from the "message" of
						// content itself, which is read into message below.
						JsonObject activityContent = content.getJsonObject("activityContent");
						if (activityContent != null) {
							info.activityMessage = activityContent
									.containsKey("message") ? activityContent
											.getString("message") : null;
							info.activityRefId = activityContent
									.containsKey("refId") ? activityContent
											.getString("refId") : null;
						}
					}
					info.leadName = content.containsKey("leadName") ? content
							.getString("leadName") : null;
					info.listingText = content.containsKey("listingText") ? content
							.getString("listingText") : null;
					info.listingUrl = content.containsKey("listingUrl") ? content
							.getString("listingUrl") : null;
					info.message = content.containsKey("message") ? content
							.getString("message") : null;
					info.clientTrackingContent = content
							.containsKey("clientTrackingContent") ? content
							.getString("clientTrackingContent") : null;
					info.viewType = content.containsKey("viewType") ? content
							.getString("viewType") : null;
				}
			}
			// Read from the top-level object, so it is set even when "content" is absent.
			info.newLead = json.containsKey("newLead") ? json.getBool("newLead") : false;
		}
		return info;
	}

	/**
	 * Returns an empty list, never null, for a null or empty array. Each element is cast to
	 * JsonObject, and a null element yields an all-default entry because parse accepts null.
	 */
	public static List<ActivityFeedInfo> parseList(JsonArray json) {
		List<ActivityFeedInfo> list = new ArrayList<ActivityFeedInfo>();
		if (json != null && json.size() > 0) {
			for (int i = 0; i < json.size(); i++) {
				ActivityFeedInfo info = parse((JsonObject) json.get(i));
				Log.d(TAG, "parseList " + i + ": timelineType:" + info.timelineType);
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Maps timeline type codes to label text. Several codes share a label: 11, 59 and 60 all map
	 * to "viewed property", and 5 and 131 both map to "opened email".
	 */
	public enum FeedType {
		OPENED_EMAIL(5, "opened email"),//（打开我邮件）
		SAVEED_PROPERTY(9, "saved property"),//（保存了房源）
		SEARCHED_PROPERTY(10, "searched"),
		VIEWED_PROPERTY(11, "viewed property"),
		SAVED_SEARCH(27, "saved search"),
		DRIP_EMAIL_OPENED(36, "opened drip email"),
		ALERT_EMAIL_OPENED(37, "opened alert email"),//(打开计划任务邮件)
		SELL(46, "requested to sell"),//（为卖房申请付费）
		HOME_EVALUATION(47, "requested home evaluation"),// 申请房产估价（home evaluation）
		VIEWED_HOME_IN_NEWHOME(48, "viewed home plan"),//（浏览户型）
		VIEWED_COMMUNITY_IN_NEWHOME(49, "viewed community"),//（浏览社区）
		SEARCH_HOME_IN_NEWHOME(50, "searched home plan"),//（搜索户型）
		SEARCH_COMMUNITY_IN_NEWHOME(51, "searched community"),//（搜索社区）
		SAVE_HOME_IN_NEWHOME(52, "saved home plan"),//（收藏户型）
		SAVE_COMMUNITY_IN_NEWHOME(53, "saved community"),//（收藏社区）
		ZILLOW_BROWSE(59, "viewed property"),//（zillow浏览记录）
		TRULIA_BROWSE(60, "viewed property"),//（truila浏览记录）
		LEFT_MESSAGE(65, "left a message"),//（客户发了消息）
		SHOWING_REQUEST(66, "requested a showing"),//（客户预约看房）
		OPENED_EMAIL_(131, "opened email");//（打开我邮件） 

		public int type;
		public String name;

		private FeedType(int type, String name) {
			this.type = type;
			this.name = name;
		}

		/**
		 * Scans the constants in declaration order. Every code is distinct, so the first match is
		 * the only one. An unknown code, e.g. 12, returns "" rather than null.
		 */
		public static String getNameBytype(int type) {
			for (int i = 0; i < values().length; i++) {
				if (values()[i].type == type)
					return values()[i].name;
			}
			return "";
		}
	}
}
