/*
 * Stores and reads opportunity notification items in the content provider table from
 * NotificationOpportunitiesModel, mapping NotifiOpportunitiesItem fields to and from columns. The
 * insert skips items whose id already has a row by calling hasNotification. That method reads
 * through getNotifOpportunitiesBySearch, as getMaxCurrentId does with a descending id order.
 * clearAll and the insert method fall back to EstateApplication.getContext() when given a null
 * Context; the other methods use the Context as given.
 */
package com.meltavex.estate.deprecate.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.chime.communicationTab.notification.opportunities.NotifiOpportunitiesItem;
import com.meltavex.estate.deprecate.model.NotificationOpportunitiesModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NotifiOpportunitiesDao implements DAO {
	
	public static final String TAG = "notification_opportunities_dao";
	
	/**
	 * Deletes every row in the table.
	 */
	public void clearAll(Context c){
		if(c == null){
			c = EstateApplication.getContext();
		}
		Uri uri = NotificationOpportunitiesModel.getInstance().getUri();
		ContentResolver cr = c.getContentResolver();
		cr.delete(uri, null, null);
	}
	
	public int insertNotificationOpportunities(List<NotifiOpportunitiesItem> list, Context c){
		if(c == null){
			c = EstateApplication.getContext();
		}
		// A null list returns -1; otherwise the result is the row count reported by bulkInsert.
		if(list == null){
			return -1;
		}
		Vector<ContentValues> cvsVector = new Vector<ContentValues>();
		for (NotifiOpportunitiesItem item : list) {
			// Each item costs one lookup query. Two items with the same id in one list are not
			// filtered against each other, because rows are only written by the single bulk insert
			// at the end.
			if(this.hasNotification(c, String.valueOf(item.notificationId))){
				continue;
			}
			
			ContentValues cv = new ContentValues();
			cv.put("id", item.notificationId);
			cv.put("new_lead_id", item.leadId);
			cv.put("new_lead_name", item.leadName);
			cv.put("update_time", item.updateTime);
			cv.put("opportunities_tag", item.tag);
			cv.put("opportunities_behavior", item.behavior);
			// The item's description is kept in the opportunities_address column.
			cv.put("opportunities_address", item.description);
			cv.put("opportunities_link", item.link);
			cv.put("notification_type_id", item.notificationTypeId);
			cv.put("task_reminder_unread", item.listFlag);
			cv.put("opportunities_content", item.content);
			
			cvsVector.add(cv);
		}
		
		// If every item already exists, an empty array is passed to bulkInsert.
		ContentValues[] cvs = new ContentValues[cvsVector.size()];
		cvsVector.copyInto(cvs);
		
		Uri uri = NotificationOpportunitiesModel.getInstance().getUri();
		ContentResolver cr = c.getContentResolver();
		int count = cr.bulkInsert(uri, cvs);
		
		return count;
	}
	
	public boolean hasNotification(Context c , String id){
		// The id is concatenated into the selection text rather than bound as an argument. A
		// failed lookup returns null, which makes this report false.
		List<NotifiOpportunitiesItem> list = this.getNotifOpportunitiesBySearch(c,
				"id = " + id, null, null);
		if(list != null && list.size() > 0){
			return true;
		}
		return false;
	}
	
	public List<NotifiOpportunitiesItem> getNotifOpportunitiesBySearch(Context c ,String selections,String[] selectionArgs,String orderBy){
		List<NotifiOpportunitiesItem> notifiList = new ArrayList<NotifiOpportunitiesItem>();
		
		Cursor cur = null;
		try {
			Uri uri = NotificationOpportunitiesModel.getInstance().getUri();
			ContentResolver cr = c.getContentResolver();
			cur = cr.query(uri, null, selections, selectionArgs, orderBy);
			// With a null cursor or no rows, execution falls through to the final return null, not
			// an empty list.
			if(cur != null && cur.moveToFirst()){
				// A missing column throws here, so the outer catch applies and the method returns
				// null.
				int idIndex = cur.getColumnIndexOrThrow("id");
				int leadIdIndex = cur.getColumnIndexOrThrow("new_lead_id");
				int leadNameIndex = cur.getColumnIndexOrThrow("new_lead_name");
				int updateTimeIndex = cur.getColumnIndexOrThrow("update_time");
				int tagIndex = cur.getColumnIndexOrThrow("opportunities_tag");
				int behaviorIndex = cur.getColumnIndexOrThrow("opportunities_behavior");
				int descriptionIndex = cur.getColumnIndexOrThrow("opportunities_address");
				
				int notificationTypeIdIndex = cur.getColumnIndexOrThrow("notification_type_id");
				int linkIndex = cur.getColumnIndexOrThrow("opportunities_link");
				int listFlagIndex = cur.getColumnIndexOrThrow("task_reminder_unread");
				int contentIndex = cur.getColumnIndexOrThrow("opportunities_content");
				
				// A failing row ends the loop; the rows read so far are still returned.
				while(true){
					try {
						long id = cur.getLong(idIndex);
						long leadId = cur.getLong(leadIdIndex);
						String leadName = cur.getString(leadNameIndex);
						long updateTime = cur.getLong(updateTimeIndex);
						String tag = cur.getString(tagIndex);
						String behavior = cur.getString(behaviorIndex);
						String description = cur.getString(descriptionIndex);
						int notificationTypeId = cur.getInt(notificationTypeIdIndex);
						String link = cur.getString(linkIndex);
						int listFlag = cur.getInt(listFlagIndex);
						String content = cur.getString(contentIndex);
						
						NotifiOpportunitiesItem item = new NotifiOpportunitiesItem();
						item.notificationId = id;
						item.leadId = leadId;
						item.leadName = leadName;
						item.updateTime = updateTime;
						item.tag = tag;
						item.behavior = behavior;
						item.description = description;
						
						item.notificationTypeId = notificationTypeId;
						item.link = link;
						item.listFlag = listFlag;
						item.content = content;
						
						notifiList.add(item);
						if(!cur.moveToNext()){
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failing row ends the read; the items collected before it are still
						// returned.
						break;
					}
				}
				
				// The finally block still closes the cursor after this return.
				return notifiList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return null;
	}
	
	public void deleteOpportunitiesNotificationById(Context c ,String id){
		Uri uri = NotificationOpportunitiesModel.getInstance().getUri();
		ContentResolver cr = c.getContentResolver();
		// Deletes the rows whose id matches; unlike the insert path, there is no fallback for a
		// null Context.
		cr.delete(uri, "id = " + id, null);
	}
	
	public NotifiOpportunitiesItem getMaxCurrentId(Context c){
		// The LIMIT in the order string leaves at most the row with the highest id; the result is
		// null when the table is empty or the read fails.
		List<NotifiOpportunitiesItem> itemlist=getNotifOpportunitiesBySearch(c,null,null,"id DESC limit 1 offset 0");
		if(itemlist!=null&&itemlist.size()>0){
			return itemlist.get(0);
		}else{
			return null;
		}
	}
	
}
