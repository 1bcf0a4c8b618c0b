/*
 * Turns a server JSON array of task-reminder notifications into items, one per element, in array
 * order. Each element's content field is a separate JSON string that is parsed again for the lead
 * and task details. Every field falls back to 0 or an empty string when its key is missing. Any
 * exception stops the loop, and the items parsed before it are still returned.
 */
package com.meltavex.estate.android.chime.communicationTab.notification.taskReminder;

import android.text.TextUtils;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务提醒通知列表模型
 *
 */
public class NotifiTaskReminderItem {
	public long id = 0l;
	
	public long updateTime = 0l;
	
	public int listFlag = 0;
	
	//此通知的类型id
	public int notificationTypeId = 0;

	//通知类型的标题
	public String notificationTitle = "";
	
	/**
	 * 线索id
	 */
	public long leadId = 0l;
	
	/**
	 * 线索名字
	 */
	public String leadName = "";
	
	public String taskType = "";
	public String description = "";
	public String location = "";
	public long taskTime = 0l;
	public long startTime = 0l;
	public String adminFirstName = "";
	
	public String startTimeStr = "";
	public String taskTimeStr  = "";
	public String pipeline  = "";
	
	public static List<NotifiTaskReminderItem> parseList(JsonArray array) {
		List<NotifiTaskReminderItem> notifiTaskReminderItems = new ArrayList<NotifiTaskReminderItem>();
		try {
			int size = array.size();
			for (int i = 0; i < size; i++) {
				NotifiTaskReminderItem item = new NotifiTaskReminderItem();
				// An element that is not an object throws here and ends parsing for the rest of
				// the array.
				JsonObject object = (JsonObject) array.get(i);
				
				item.id = object.containsKey("id") ? object.getNum("id") : 0l;
				
				item.updateTime = object.containsKey("updateTime") ? object.getNum("updateTime") : 0l;
				
				// The number is narrowed to int. Values beyond the int range are truncated.
				item.listFlag = object.containsKey("listFlag") ? (int)object.getNum("listFlag") : 0;
				
				item.notificationTypeId = object.containsKey("notificationTypeId") ? (int)object.getNum("notificationTypeId") : 0;
				
				String description = "";
				
				if(object.containsKey("description")) {
					description = object.getString("description");
				}
				
				if(object.containsKey("content")) {
					// content holds JSON text rather than a nested object, so it is parsed on its
					// own. Malformed text throws and stops the loop.
					JsonObject contentJo = (JsonObject)JsonParser.parse(object.getString("content"));
					
					item.leadId = contentJo.containsKey("leadId") ? contentJo.getNum("leadId") : 0l;
					
					item.taskType = contentJo.containsKey("taskType") ? contentJo.getString("taskType") : "";
					
					item.location = contentJo.containsKey("location") ? contentJo.getString("location") : "";
					
					item.taskTime = contentJo.containsKey("taskTime") ? contentJo.getNum("taskTime") : 0l;
					
					item.startTime = contentJo.containsKey("startTime") ? contentJo.getNum("startTime") : 0l;
					
					// These four use the getter with a default instead of a containsKey check.
					item.adminFirstName = contentJo.getString("adminFirstName", "");
					
					item.startTimeStr = contentJo.getString("startTimeStr", "");
					
					item.taskTimeStr = contentJo.getString("taskTimeStr", "");
					
					item.pipeline = contentJo.getString("pipeline", "");
					
					// A description in content replaces the top-level one whenever the key is
					// present.
					description = contentJo.containsKey("description") ? contentJo.getString("description") : description;
					
					String firstName = contentJo.containsKey("leadFirstName") ? contentJo.getString("leadFirstName") : "";
								
					String lastName = contentJo.containsKey("leadLastName") ? contentJo.getString("leadLastName") : "";
						
					// Trimming removes the space when a part is empty. First name Lee with an
					// empty last name gives Lee, and both empty gives an empty string.
					item.leadName = (firstName + " " + lastName).trim();
				}
				
				// Used when neither the content nor the notification gives a description, or the content's is empty.
				if(TextUtils.isEmpty(description)) {
					description = "New appointment";
				}
				item.description = description;
				
				if(object.containsKey("notificationType")) {
					JsonObject noticetyJo = object.getJsonObject("notificationType");
					String title = "";
					
					// The subtitle is preferred. The title is used when the subtitle is missing or
					// empty.
					if(noticetyJo.containsKey("subTitle")) {
						title = noticetyJo.getString("subTitle");
					}
					
					if(TextUtils.isEmpty(title)) {
						title = noticetyJo.containsKey("title") ? noticetyJo.getString("title") : "";
					}
					
					item.notificationTitle = title;
					
				}
				
				notifiTaskReminderItems.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifiTaskReminderItems;
	}
}
