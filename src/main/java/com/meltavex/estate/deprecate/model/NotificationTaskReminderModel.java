/*
 * Defines the SQLite table notification_task_reminder_info for task reminder notifications, with
 * its column names, CREATE statement and content URI. getInstance creates the model object on the
 * first call that finds none and returns the same one after that. On a schema upgrade, the base
 * upgrade runs first. Then the reminder category's stored maximum id is reset to 0, and
 * defaultUpgrade is called on the same database.
 */
package com.meltavex.estate.deprecate.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.meltavex.estate.android.chime.communicationTab.notification.NotificationHeaderTypeEnum;
import com.meltavex.estate.android.core.SettingManager;

public class NotificationTaskReminderModel extends BaseModel {
	/**
	 * Private constructor; the only table name passed in is the one given by getInstance.
	 */
	private NotificationTaskReminderModel(String name){
		this.tableName = name;
	}
	
	/**
	 * These names serve both as SQL column names and as keys for reading rows; times are stored as
	 * INTEGER, while the *_STR columns keep text forms.
	 */
	public final static class NotificationTaskReminderColumns implements BaseColumns{
		public final static String ID = "id";
		public final static String NEW_LEAD_ID = "new_lead_id";
		public final static String NEW_LEAD_NAME = "new_lead_name";
		public final static String UPDATE_TIME = "update_time";
		public final static String TASK_REMINDER_TITLE = "task_reminder_title";
		public final static String TASK_REMINDER_DESC = "task_reminder_desc";
		public final static String TASK_REMINDER_TYPE = "task_reminder_type";
		public final static String NOTIFICATION_TYPE_ID = "notification_type_id";
		public final static String TASK_REMINDER_LOCATION = "task_reminder_location";
		public final static String TASK_REMINDER_UNREAD = "task_reminder_unread";
		public final static String TASK_REMINDER_TIME = "task_reminder_time";
		public final static String APPOINTMENT_TIME = "appointment_time";
		public final static String ADMIN_FIRST_NAME = "admin_first_name";
		public final static String START_TIME_STR = "start_time_str";
		public final static String TASK_TIME_STR = "task_time_str";
		public final static String LEAD_PIPELINE = "lead_pipeline";
	}
	
	private static NotificationTaskReminderModel instance;
	
	/**
	 * The first call that finds instance null builds it; later calls share that object.
	 */
	public static NotificationTaskReminderModel getInstance(){
		if (instance == null) {
			instance = new NotificationTaskReminderModel("notification_task_reminder_info");
			
		}
		return instance;
	}
	
	@Override
	public Class<NotificationTaskReminderColumns> getColumnClass() {
		return NotificationTaskReminderColumns.class;
	}

	@Override
	public String getCreateSql() {
		// IF NOT EXISTS leaves an existing table untouched, so a column added to this statement
		// does not appear in an older database through this statement alone.
		return "CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
				+ NotificationTaskReminderColumns.ID + " INTEGER,"
				+ NotificationTaskReminderColumns.NEW_LEAD_ID + " INTEGER,"
				+ NotificationTaskReminderColumns.NEW_LEAD_NAME + " TEXT,"
				+ NotificationTaskReminderColumns.UPDATE_TIME + " INTEGER,"
				+ NotificationTaskReminderColumns.TASK_REMINDER_TITLE + " TEXT,"
				+ NotificationTaskReminderColumns.TASK_REMINDER_DESC + " TEXT,"
				+ NotificationTaskReminderColumns.TASK_REMINDER_TYPE + " TEXT,"
				+ NotificationTaskReminderColumns.NOTIFICATION_TYPE_ID + " INTEGER,"
				+ NotificationTaskReminderColumns.TASK_REMINDER_LOCATION + " TEXT,"
				+ NotificationTaskReminderColumns.TASK_REMINDER_UNREAD + " INTEGER,"
				+ NotificationTaskReminderColumns.TASK_REMINDER_TIME + " INTEGER,"
				+ NotificationTaskReminderColumns.APPOINTMENT_TIME + " INTEGER,"
				+ NotificationTaskReminderColumns.ADMIN_FIRST_NAME + " INTEGER,"
				+ NotificationTaskReminderColumns.START_TIME_STR + " TEXT,"
				+ NotificationTaskReminderColumns.TASK_TIME_STR + " TEXT,"
				+ NotificationTaskReminderColumns.LEAD_PIPELINE + " TEXT"
				+ " );";
	}
	
	@Override
	public Uri getUri() {
		return Uri.parse("content://com.meltavex.estate.base/" + tableName);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		// Sets the stored maximum id for the REMINDER header type to 0 before defaultUpgrade runs
		// on the same db.
		SettingManager.getInstance().setNotificationMaxId(NotificationHeaderTypeEnum.REMINDER.getName(), 0l);
		this.defaultUpgrade(db);
	}
	

}
