/*
 * Keeps the general notification list in the content provider at the notification model URI. Each
 * item and its nested content fields are flattened into one row per id and rebuilt from that row
 * on read. Insertion asks the search method whether each id is already stored, skips those, and
 * writes the rest in one bulkInsert. The search method also serves the existence check and the
 * highest-id lookup. getHeaderInfo summarises the task-reminder and opportunities tables into
 * header entries through their own DAOs, updates change only the read flag and notify observers,
 * and deletes remove one id or every row.
 */
package com.meltavex.estate.deprecate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationHeadInfo;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationHeaderTypeEnum;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationItem;
import com.meltavex.estate.android.chime.communicationTab.notification.opportunities.NotifiOpportunitiesItem;
import com.meltavex.estate.android.chime.communicationTab.notification.taskReminder.NotifiTaskReminderItem;
import com.meltavex.estate.deprecate.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Holds no instance state, so every method works directly through a resolver call and instances
 * can be created per use.
 */
public class NotificationDao implements DAO {  
	
	public static final String TAG = "notification_dao";
	
	/**
	 * 批量插入NotificationItem，已存在的id跳过
	 */
	public int insertNotifications(List<NotificationItem> itemList , Context mContext) {

		// A null context falls back to the application context before any query or insert is made.
		if (mContext == null) {
			mContext = EstateApplication.getContext();
		}
		
		// A null list returns -1 with no provider call, while an empty list still reaches
		// bulkInsert with a zero-length array.
		if (itemList == null) 
			return -1; // no insert required
		
		Vector<ContentValues> cvList = new Vector<ContentValues>();
		for (NotificationItem notificationItem : itemList) {
			// Runs one lookup query per item and skips ids already stored. Only the remaining
			// items become rows, and none of them is written until the final bulkInsert.
			if(hasNotification(mContext, String.valueOf(notificationItem.notificationId))){
	    		continue ;
	    	}
			// Each item needs a non-null content object, because most columns are filled from its
			// fields. Column names must match the ones getNotificationBySearch reads.
			ContentValues cv = new ContentValues();
			cv.put("id", notificationItem.notificationId);
			cv.put("notification_type_id", notificationItem.typeId);
			cv.put("update_time", notificationItem.updateTime);
			cv.put("description", notificationItem.description);
			cv.put("list_flag", notificationItem.listFlag);
			cv.put("notify_type_title", notificationItem.title);
			cv.put("new_lead_id", notificationItem.content.leadId);
			cv.put("new_lead_alert", notificationItem.content.alertText);
			cv.put("new_lead_name", notificationItem.content.leadName);
			cv.put("new_lead_role", notificationItem.content.leadRole);
			cv.put("new_lead_inquiries", notificationItem.content.locationText);
			cv.put("expand_one", notificationItem.content.shareDescription);
			cv.put("expand_second", notificationItem.content.shareNote);
			cv.put("new_email_details", notificationItem.content.content);
			cv.put("new_email_subject", notificationItem.content.subject);
			cv.put("new_email_query_id", notificationItem.content.queryId);
			cv.put("new_partial_lead_price", notificationItem.content.price);
			cv.put("new_partial_lead_address", notificationItem.content.address);
			cv.put("notification_house_number", notificationItem.content.houseNumber);
			cv.put("notification_street_name", notificationItem.content.streetName);
			cv.put("notification_city", notificationItem.content.city);
			cv.put("notification_state", notificationItem.content.state);
			cv.put("notification_zip_code", notificationItem.content.zipCode);
			cv.put("lead_pipeline", notificationItem.content.pipeline);
			
			// getNotificationBySearch reads back the phone, uuid, full-name and nimAccid columns
			// but not the four source and tag columns below. Items it returns therefore leave
			// those content fields at their defaults.
			cv.put("lead_phone_num", notificationItem.content.phoneNumber);
			cv.put("lead_phone_state", notificationItem.content.phoneState);
			cv.put("lead_uuid", notificationItem.content.uuid);
			cv.put("leadFullName", notificationItem.content.leadFullName);
			cv.put("nimAccid", notificationItem.content.nimAccid);
			cv.put("lead_source_id",notificationItem.content.sourceId);
			cv.put("lead_source_name",notificationItem.content.sourceName);
			cv.put("lead_tag_id",notificationItem.content.tagId);
			cv.put("lead_tag_name",notificationItem.content.tagName);
			cvList.add(cv);
		}
		ContentValues[] cvArray = new ContentValues[cvList.size()];
        cvList.copyInto(cvArray);        
        // Returns the row count reported by the provider for the collected array.
        return mContext.getContentResolver().bulkInsert(NotificationModel.getInstance().getUri(), cvArray);

	}
	
	public boolean hasNotification(Context context,String notification_id){
		// The id is placed straight into the selection text with no arguments, so "7" gives id =
		// 7.
		String selections = "id = " + notification_id;
		List<NotificationItem> result = getNotificationBySearch(context, selections, null, null);
		// A null result, meaning no rows or a failed query, is treated as not present.
		if(result != null && result.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取Notification的Header信息
	 * @param headTypeIds 需要的Header类型值
	 */
	public List<NotificationHeadInfo> getHeaderInfo(Context context , List<Integer> headTypeIds ){
		// The list starts empty and is returned empty, not null, when no requested type has rows.
		List<NotificationHeadInfo> headerList = new ArrayList<NotificationHeadInfo>() ;
		if(context == null){
			context = EstateApplication.getContext() ;
		}
		// headTypeIds must be non-null, since the for-each loop dereferences it. Only REMINDER and
		// OPPORTUNITIES values produce entries, other ids are ignored, and a repeated id gives a
		// repeated header.
		for(int typeId : headTypeIds ){
			if(typeId == NotificationHeaderTypeEnum.REMINDER.value){
				// Loads every reminder row. The count is the list size, and updateTime comes from
				// the first row, whose position follows the provider's default order because no
				// sort is given.
				List<NotifiTaskReminderItem> notifTaskReminderItems = new NotifiTaskReminderDao().getNotifTaskReminderBySearch(context, null, null, null) ;
				// A header is added only when the table has rows. For [REMINDER, OPPORTUNITIES]
				// with 3 reminders and no opportunities, the result is one header with count 3.
				if(notifTaskReminderItems != null && notifTaskReminderItems.size() > 0){
					NotificationHeadInfo notificationHeadInfo = new NotificationHeadInfo();
					notificationHeadInfo.title = NotificationHeaderTypeEnum.REMINDER.name ;
					notificationHeadInfo.count = notifTaskReminderItems.size();
					notificationHeadInfo.updateTime = notifTaskReminderItems.get(0).updateTime;
					headerList.add(notificationHeadInfo);
				}
			}else if(typeId == NotificationHeaderTypeEnum.OPPORTUNITIES.value){
				// Same pattern for opportunities, read through NotifiOpportunitiesDao with no
				// filter and no sort order.
				List<NotifiOpportunitiesItem> opportunitiesItems = new NotifiOpportunitiesDao().getNotifOpportunitiesBySearch(context, null, null, null) ;
				if(opportunitiesItems != null && opportunitiesItems.size() > 0){
					NotificationHeadInfo notificationHeadInfo = new NotificationHeadInfo();
					notificationHeadInfo.title = NotificationHeaderTypeEnum.OPPORTUNITIES.name ;
					notificationHeadInfo.count = opportunitiesItems.size();
					notificationHeadInfo.updateTime = opportunitiesItems.get(0).updateTime;
					headerList.add(notificationHeadInfo);
				}
			}
		}
		
		return headerList ;
	}
	
	/**
	 * 根据条件搜索Notification，无结果或出错时返回null
	 */
	public List<NotificationItem> getNotificationBySearch(Context context,
			String selection,String[] selectionArgs,String sortOrder) {

		// Filled one row at a time, and returned only when the cursor held at least one row.
		List<NotificationItem> mList = new ArrayList<NotificationItem>();
		Cursor c = null;

		try {
			c = context.getContentResolver().query(NotificationModel.getInstance().getUri(),
					null, selection, selectionArgs, sortOrder);
			// A null or empty cursor returns null rather than an empty list. The finally block
			// still closes any non-null cursor.
			if (c != null && c.moveToFirst()) {
				// Indexes are resolved once before the loop. A missing column throws, is caught by
				// the outer handler, and the method returns null.
				int colidIdx = c.getColumnIndexOrThrow("id");
				int colNotificationTypeId = c.getColumnIndexOrThrow("notification_type_id");
				int colUpdateTime = c.getColumnIndexOrThrow("update_time");
				int colDescription = c.getColumnIndexOrThrow("description");
				int colListFlag = c.getColumnIndexOrThrow("list_flag");
				int colNotifyTypeTitle = c.getColumnIndexOrThrow("notify_type_title");
				int colNewLeadId = c.getColumnIndexOrThrow("new_lead_id");
				int colNewLeadAlert = c.getColumnIndexOrThrow("new_lead_alert");
				int colNewLeadName = c.getColumnIndexOrThrow("new_lead_name");
				int colNewLeadRole = c.getColumnIndexOrThrow("new_lead_role");
				int colNewLeadInquiries = c.getColumnIndexOrThrow("new_lead_inquiries");
				int colExpandOne = c.getColumnIndexOrThrow("expand_one");
				int colExpandSecond = c.getColumnIndexOrThrow("expand_second");
				int colNewEmailDetails = c.getColumnIndexOrThrow("new_email_details");
				int colNewEmailSubject = c.getColumnIndexOrThrow("new_email_subject");
				int colNewEmailQueryId = c.getColumnIndexOrThrow("new_email_query_id");
				int colNewPartialLeadprice = c.getColumnIndexOrThrow("new_partial_lead_price");
				int colNewPartialLeadAddress = c.getColumnIndexOrThrow("new_partial_lead_address");
				int colNotificationHouseNumber = c.getColumnIndexOrThrow("notification_house_number");
				int colNotificationStreetName = c.getColumnIndexOrThrow("notification_street_name");
				int colNotificationCity = c.getColumnIndexOrThrow("notification_city");
				int colNotificationState = c.getColumnIndexOrThrow("notification_state");
				int colNotificationZipCode = c.getColumnIndexOrThrow("notification_zip_code");
				int colLeadPipelineCode = c.getColumnIndexOrThrow("lead_pipeline");
				int colLeadPhoneNum = c.getColumnIndexOrThrow("lead_phone_num");
				int colLeadPhoneState = c.getColumnIndexOrThrow("lead_phone_state");
				int colLeadUUid = c.getColumnIndexOrThrow("lead_uuid");
				int colFullName = c.getColumnIndexOrThrow("leadFullName");
				int colNimAccid = c.getColumnIndexOrThrow("nimAccid");
				
				// Reads until moveToNext fails. An exception on a row stops the loop but keeps the
				// rows already added, so the result may be partial.
				do {
					try {
						long id = c.getLong(colidIdx);
						int notificationTypeId = c.getInt(colNotificationTypeId);
						long updateTime = c.getLong(colUpdateTime);
						String description = c.getString(colDescription);
						int listFlag = c.getInt(colListFlag);
						String notifyTypeTitle = c.getString(colNotifyTypeTitle);
						long newLeadId = c.getLong(colNewLeadId);
						String newLeadAlert = c.getString(colNewLeadAlert);
						String newLeadName = c.getString(colNewLeadName);
						String newLeadRole = c.getString(colNewLeadRole);
						String newLeadInquiries = c.getString(colNewLeadInquiries);
						String expandOne = c.getString(colExpandOne);
						String expandSecond = c.getString(colExpandSecond);
						String newEmailDetails = c.getString(colNewEmailDetails);
						String newEmailSubject = c.getString(colNewEmailSubject);
						String newEmailQueryId = c.getString(colNewEmailQueryId);
						String newPartialLeadPrice = c.getString(colNewPartialLeadprice);
						String newPartialLeadAddress = c.getString(colNewPartialLeadAddress);
						String notificationHouseNumber = c.getString(colNotificationHouseNumber);
						String notificationStreetName = c.getString(colNotificationStreetName);
						String notificationCity = c.getString(colNotificationCity);
						String notificationState = c.getString(colNotificationState);
						String notificationZipCode = c.getString(colNotificationZipCode);
						String pipeLineCode=c.getString(colLeadPipelineCode);
						String leadPhoneNum = c.getString(colLeadPhoneNum);
						long leadPhoneState = c.getLong(colLeadPhoneState);
						long uuid = c.getLong(colLeadUUid);
						String fullName = c.getString(colFullName);
						String nimAccid = c.getString(colNimAccid);
						
						NotificationItem notificationItem = new NotificationItem();
						
						notificationItem.notificationId = id;
						notificationItem.typeId = notificationTypeId;
						notificationItem.updateTime = updateTime ;
						notificationItem.description = description;
						notificationItem.listFlag = listFlag;
						notificationItem.title = notifyTypeTitle;
						
						// The nested content object is rebuilt from the lead, email, address,
						// pipeline and phone columns and then attached to the item.
						NotificationItem.NotificationContentInfo notificationContentInfo = new NotificationItem.NotificationContentInfo();
						notificationContentInfo.leadId = newLeadId ;
						notificationContentInfo.alertText = newLeadAlert;
						notificationContentInfo.leadName = newLeadName;
						notificationContentInfo.leadRole = newLeadRole;
						notificationContentInfo.locationText = newLeadInquiries;
						notificationContentInfo.shareDescription = expandOne;
						notificationContentInfo.shareNote = expandSecond;
						notificationContentInfo.content = newEmailDetails;
						notificationContentInfo.subject = newEmailSubject;
						notificationContentInfo.queryId = newEmailQueryId;
						notificationContentInfo.price = newPartialLeadPrice;
						notificationContentInfo.address = newPartialLeadAddress;
						notificationContentInfo.houseNumber = notificationHouseNumber;
						notificationContentInfo.streetName = notificationStreetName;
						notificationContentInfo.city = notificationCity;
						notificationContentInfo.state = notificationState;
						notificationContentInfo.zipCode = notificationZipCode;
						notificationContentInfo.pipeline = pipeLineCode;
						notificationContentInfo.phoneNumber = leadPhoneNum;
						notificationContentInfo.phoneState = leadPhoneState;
						notificationContentInfo.uuid = uuid;
						notificationContentInfo.leadFullName = fullName;
						notificationContentInfo.nimAccid = nimAccid;
						
						notificationItem.content = notificationContentInfo;
						
						mList.add(notificationItem);

						if (!c.moveToNext()) {
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						break;
					}
				} while (true);

			} else {
				return null;

			}
		} catch (Exception ex) {
			// Query or column-lookup failures return null, and the cursor is still closed in
			// finally.
			ex.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return mList;
	}
	
	public void clearAll(Context context) {
		// A null context uses the application context, and the null selection removes every
		// notification row.
		if(context == null){
			context = EstateApplication.getContext();
		}
		context.getContentResolver().delete(NotificationModel.getInstance().getUri(),null, null);
	}
	
	public void deleteNotificationById(Context context, String id){
		// Needs a non-null context, unlike clearAll. The id is written directly into the selection
		// text.
		String selections = "id = " + id ;
		
		context.getContentResolver().delete(NotificationModel.getInstance().getUri(),selections, null);
	}

	
	public void updateNotificaitonUnreadById(Context context , NotificationItem item){
		// Only list_flag is written, for the row whose id equals item.notificationId, and every
		// other column stays as stored.
		ContentValues cv = new ContentValues();
		cv.put("list_flag", item.listFlag);
		String where = "id = " + item.notificationId;
		int row = context.getContentResolver().update(NotificationModel.getInstance().getUri(), cv, where, null) ;
		// Observers of the notification URI are told only when at least one row changed, so an id
		// with no stored row triggers no change notification.
		if(row > 0){
			context.getContentResolver().notifyChange(NotificationModel.getInstance().getUri(), null) ;
		}
	}
	
	/**
	 * 获取当前通知中id最大的一条
	 */
	public NotificationItem getMaxCurrentId(Context context){
		// Sorting by id descending with limit 1 at offset 0 makes the first element, when present,
		// the notification with the largest id.
		List<NotificationItem> notificationItems = getNotificationBySearch(context, null, null, "id DESC limit 1 offset 0") ;
		if(notificationItems == null || notificationItems.size() <=0){
			return null ;
		}
		return notificationItems.get(0) ;
	}
}
