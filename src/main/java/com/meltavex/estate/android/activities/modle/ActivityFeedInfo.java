package com.meltavex.estate.android.activities.modle;

import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity-timeline entry, filled from the entry itself, its "content" object and
 * "content.activityContent".
 */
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
	public String leadName;
	public String listingText;
	public String listingUrl;
	public String message;
	public String clientTrackingContent;
	public String viewType;
	public boolean newLead;

	/**
	 * Trims both parts and joins them with one space. A single present name is returned trimmed;
	 * null or empty for both gives "".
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
	 * Never returns null: null input yields an instance with all defaults. Missing string keys
	 * stay null here, unlike ActiveLeadModel, which uses "".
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

			info.leadFirstName = json.containsKey("leadFirstName") ? json
					.getString("leadFirstName") : null;
			info.leadLastName = json.containsKey("leadLastName") ? json
					.getString("leadLastName") : null;
			// Computed before content parsing, so leadFullName depends only on the top-level name
			// keys.
			info.leadFullName = joinName(info.leadFirstName, info.leadLastName);
			if (json.containsKey("content")) {
				JsonObject json2 = json.getJsonObject("content");
				if (json2 != null) {

					info.propertyAddress = json2
							.containsKey("propertyAddress") ? json2
							.getString("propertyAddress") : null;
					info.viewedTimes = json2.containsKey("viewedTimes") ? (int) json2
							.getNum("viewedTimes") : 0;
					info.propertyPic = json2.containsKey("propertyPic") ? json2
							.getJsonArray("propertyPic") : null;
					info.beds = json2.containsKey("beds") ? json2
							.getString("beds") : null;
					info.baths = json2.containsKey("baths") ? json2
							.getString("baths") : null;
					info.propertyType = json2.containsKey("propertyType") ? json2
							.getString("propertyType") : null;
					info.price = json2.containsKey("price") ? json2
							.getString("price") : null;
					info.searchedKeywords = json2
							.containsKey("searchedKeywords") ? json2
							.getString("searchedKeywords") : null;
					info.propertyUrl = json2.containsKey("propertyUrl") ? json2
							.getString("propertyUrl") : null;
					info.searchResultUrl = json2.containsKey("searchResultUrl") ? json2
							.getString("searchResultUrl") : null;
					// activityContent
					if (json2.containsKey("activityContent")) {
						JsonObject json3 = json2.getJsonObject("activityContent");
						if (json3 != null) {
							info.activityMessage = json3
									.containsKey("message") ? json3
											.getString("message") : null;
							info.activityRefId = json3
									.containsKey("refId") ? json3
											.getString("refId") : null;
						}
					}
					info.leadName = json2.containsKey("leadName") ? json2
							.getString("leadName") : null;
					info.listingText = json2.containsKey("listingText") ? json2
							.getString("listingText") : null;
					info.listingUrl = json2.containsKey("listingUrl") ? json2
							.getString("listingUrl") : null;
					info.message = json2.containsKey("message") ? json2
							.getString("message") : null;
					info.clientTrackingContent = json2
							.containsKey("clientTrackingContent") ? json2
							.getString("clientTrackingContent") : null;
					info.viewType = json2.containsKey("viewType") ? json2
							.getString("viewType") : null;
				}
			}
			// Read from the top-level object, not from "content".
			info.newLead = json.containsKey("newLead") ? json.getBool("newLead") : false;
		}
		return info;
	}

	/**
	 * Always returns a list, empty for null or empty input. Each element is cast to JsonObject, so
	 * a non-object element throws ClassCastException.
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
	 * Maps numeric timelineType codes to display labels. Several codes share a label: 11, 59 and
	 * 60 all read "viewed property", and 5 and 131 both read "opened email".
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
		 * Linear scan that returns the first match; an unknown code gives "" rather than null.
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
