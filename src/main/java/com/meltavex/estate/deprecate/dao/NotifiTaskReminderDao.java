/*
 * Stores and reads task-reminder notifications through the app's content provider at the
 * task-reminder model URI. Each NotifiTaskReminderItem field maps to a named column on the way in
 * and back again on the way out. Inserts first check each id with the search method, skip the ones
 * already stored, and write the rest in one bulkInsert. The same search method also backs the
 * existence check and the highest-id lookup. Deletes use the same URI, either for every row or for
 * one id, and no state is kept between calls.
 */
package com.meltavex.estate.deprecate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.chime.communicationTab.notification.taskReminder.NotifiTaskReminderItem;
import com.meltavex.estate.deprecate.model.NotificationTaskReminderModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NotifiTaskReminderDao implements DAO {  
	
	public static final String TAG = "notification_task_reminder_dao";
	
	/**
	 * 批量插入NotifiTaskReminderItem，已存在的id跳过
	 */
	public int insertNotificationTaskReminders(List<NotifiTaskReminderItem> itemList , Context mContext) {

		// A null context is replaced by the application context before any resolver call is made.
		if (mContext == null) {
			mContext = EstateApplication.getContext();
		}
		
		// A null list returns -1 without touching the provider, while an empty list still reaches
		// bulkInsert with a zero-length array.
		if (itemList == null) 
			return -1; // no insert required
		
		// Rows are collected first and sent in a single bulkInsert at the end, so nothing from
		// this batch is stored until the loop finishes.
		Vector<ContentValues> cvList = new Vector<ContentValues>();
		for (NotifiTaskReminderItem notificationItem : itemList) {
			// Runs one query per item and skips ids already stored, so for 5 items of which 2
			// already exist, only 3 rows are sent. The check sees stored rows only.
			if(hasNotification(mContext, String.valueOf(notificationItem.id))){
	    		continue ;
	    	}
			// These column names must match the ones read back in getNotifTaskReminderBySearch.
			// listFlag is stored in task_reminder_unread and startTime in appointment_time.
			ContentValues cv = new ContentValues();
			cv.put("id", notificationItem.id);
			cv.put("new_lead_id", notificationItem.leadId);
			cv.put("new_lead_name", notificationItem.leadName);
			cv.put("update_time", notificationItem.updateTime);
			cv.put("task_reminder_title", notificationItem.notificationTitle);
			cv.put("task_reminder_desc", notificationItem.description);
			cv.put("task_reminder_type", notificationItem.taskType);
			cv.put("notification_type_id", notificationItem.notificationTypeId);
			cv.put("task_reminder_location", notificationItem.location);
			cv.put("task_reminder_unread", notificationItem.listFlag);
			cv.put("task_reminder_time", notificationItem.taskTime);
			cv.put("appointment_time", notificationItem.startTime);
			cv.put("admin_first_name", notificationItem.adminFirstName);
			cv.put("start_time_str", notificationItem.startTimeStr);
			cv.put("task_time_str", notificationItem.taskTimeStr);
			cv.put("lead_pipeline", notificationItem.pipeline);
			cvList.add(cv);
		}
		ContentValues[] cvArray = new ContentValues[cvList.size()];
        cvList.copyInto(cvArray);        
        // Returns whatever row count the provider's bulkInsert reports for the collected array.
        return mContext.getContentResolver().bulkInsert(NotificationTaskReminderModel.getInstance().getUri(), cvArray); 

	}
	
	public boolean hasNotification(Context context,String notification_id){
		// The id goes straight into the selection text with no selection arguments, so "42"
		// becomes id = 42.
		String selections = "id = " + notification_id;
		List<NotifiTaskReminderItem> result = getNotifTaskReminderBySearch(context, selections, null, null);
		// The search returns null both when there are no rows and when it fails, so either case
		// counts as not present.
		if(result != null && result.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 根据条件搜索NotificationTaskReminder，无结果或出错时返回null
	 */
	public List<NotifiTaskReminderItem> getNotifTaskReminderBySearch(Context context,
			String selection,String[] selectionArgs,String sortOrder) {

		// Filled one row at a time, and returned only when the cursor held at least one row.
		List<NotifiTaskReminderItem> mList = new ArrayList<NotifiTaskReminderItem>();
		Cursor c = null;

		try {
			c = context.getContentResolver().query(NotificationTaskReminderModel.getInstance().getUri(),
					null, selection, selectionArgs, sortOrder);
			// A null or empty cursor returns null rather than an empty list. The finally block
			// still closes any non-null cursor.
			if (c != null && c.moveToFirst()) {
				// Column indexes are resolved once before the loop. A missing column throws here,
				// is caught by the outer handler, and the method returns null.
				int colidIdx = c.getColumnIndexOrThrow("id");
				int colNewLeadId = c.getColumnIndexOrThrow("new_lead_id");
				int colNewLeadName = c.getColumnIndexOrThrow("new_lead_name");
				int colUpdateTime = c.getColumnIndexOrThrow("update_time");
				int colTaskReminderTitle = c.getColumnIndexOrThrow("task_reminder_title");
				int colTaskReminderDesc = c.getColumnIndexOrThrow("task_reminder_desc");
				int colTaskReminderType = c.getColumnIndexOrThrow("task_reminder_type");
				int colNotificationTypeId = c.getColumnIndexOrThrow("notification_type_id");
				int colTaskReminderLocation = c.getColumnIndexOrThrow("task_reminder_location");
				int colTaskreminderUnread = c.getColumnIndexOrThrow("task_reminder_unread");
				int colTaskReminderTime = c.getColumnIndexOrThrow("task_reminder_time");
				int colAppointmentTime = c.getColumnIndexOrThrow("appointment_time");
				int colAdminFirstName = c.getColumnIndexOrThrow("admin_first_name");
				int colStartTimeStr = c.getColumnIndexOrThrow("start_time_str");
				int colTaskTimeStr = c.getColumnIndexOrThrow("task_time_str");
				int colLeadPipeline = c.getColumnIndexOrThrow("lead_pipeline");
				// Loops until moveToNext fails. A row that throws ends the reading but keeps the
				// rows already added, so the result can be partial yet non-null.
				do {
					try {
						long id = c.getLong(colidIdx);
						long newLeadId = c.getLong(colNewLeadId);
						String newLeadName = c.getString(colNewLeadName);
						long updateTime = c.getLong(colUpdateTime);
						String taskReminderTitle = c.getString(colTaskReminderTitle);
						String taskReminderDesc = c.getString(colTaskReminderDesc);
						String taskReminderType = c.getString(colTaskReminderType);
						int notificationTypeId = c.getInt(colNotificationTypeId);
						String taskReminderLocation = c.getString(colTaskReminderLocation);
						int taskReminderUnread = c.getInt(colTaskreminderUnread);
						long taskReminderTime = c.getLong(colTaskReminderTime);
						long appointmentTime = c.getLong(colAppointmentTime);
						String adminFirstName = c
								.getString(colAdminFirstName);

						String taskTimeStr = c.getString(colTaskTimeStr);
						String startTimeStr = c.getString(colStartTimeStr);
						String leadPipeline = c.getString(colLeadPipeline);
						NotifiTaskReminderItem notificationItem = new NotifiTaskReminderItem();
						notificationItem.id = id;
						notificationItem.leadId = newLeadId;
						notificationItem.leadName = newLeadName;
						notificationItem.updateTime = updateTime;
						notificationItem.notificationTitle = taskReminderTitle;
						notificationItem.description = taskReminderDesc;
						notificationItem.taskType = taskReminderType;
						notificationItem.notificationTypeId = notificationTypeId;
						notificationItem.location = taskReminderLocation;
						notificationItem.listFlag = taskReminderUnread;
						notificationItem.taskTime = taskReminderTime;
						notificationItem.startTime = appointmentTime ;
						notificationItem.adminFirstName = adminFirstName;
						notificationItem.taskTimeStr = taskTimeStr ;
						notificationItem.startTimeStr = startTimeStr ;
						notificationItem.pipeline = leadPipeline ;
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
			// A failure in the query or in the column lookup returns null instead of propagating.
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
		// With a null context the application context is used, and the null selection deletes
		// every row at the task-reminder URI.
		if(context == null){
			context = EstateApplication.getContext();
		}
		context.getContentResolver().delete(NotificationTaskReminderModel.getInstance().getUri(),null, null);
	}
	
	public void deleteTaskReminderNotificationById(Context context, String id){
		// Unlike clearAll, this method needs a non-null context. The id is written into the
		// selection text the same way as in hasNotification.
		String selections = "id = " + id ;
		
		context.getContentResolver().delete(NotificationTaskReminderModel.getInstance().getUri(),selections, null);
	}
	
	/**
	 * 获取当前通知中id最大的一条
	 */
	public NotifiTaskReminderItem getMaxCurrentId(Context context){
		// The sort string orders by id descending and asks for one row at offset 0, so the first
		// element, when present, holds the largest id.
		List<NotifiTaskReminderItem> taskReminderItems = getNotifTaskReminderBySearch(context , null , null , "id DESC limit 1 offset 0");
		if(taskReminderItems == null || taskReminderItems.size() <=0){
			return null ;
		}
		return taskReminderItems.get(0) ;
	}

}
