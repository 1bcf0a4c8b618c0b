/*
 * Defines the SQLite table that stores opportunity notifications: its column names, its CREATE
 * statement, its content URI and what happens on a schema upgrade. Code outside the class reaches
 * it only through getInstance, which builds one object for the table
 * notification_opportunities_info and returns that object afterwards. The names in the nested
 * columns class must match the ones used in getCreateSql, since both refer to the same fields.
 */
package com.meltavex.estate.deprecate.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.meltavex.estate.android.chime.communicationTab.notification.NotificationHeaderTypeEnum;
import com.meltavex.estate.android.core.SettingManager;

public class NotificationOpportunitiesModel extends BaseModel {
	
	/**
	 * Private, so the table name is fixed by getInstance; it sets the inherited tableName field.
	 */
	private NotificationOpportunitiesModel(String name){
		this.tableName = name;
	}
	
	/**
	 * Column names for this table; _ID comes from BaseColumns and is the local row key, while ID
	 * holds a separate integer id.
	 */
	public final static class NotificationOpportunitiesColumns implements BaseColumns{
		public final static String ID = "id";
		public final static String NEW_LEAD_ID = "new_lead_id";
		public final static String NEW_LEAD_NAME = "new_lead_name";
		public final static String OPPORTUNITIES_TAG = "opportunities_tag";
		public final static String UPDATE_TIME = "update_time";
		public final static String OPPORTUNITIES_BEHAVIOR = "opportunities_behavior";
		public final static String OPPORTUNITIES_ADDRESS = "opportunities_address";
		public final static String OPPORTUNITIES_LINK = "opportunities_link";
		public final static String NOTIFICATION_TYPE_ID = "notification_type_id";
		public final static String OPPORTUNITIES_CONTENT = "opportunities_content";
		public final static String TASK_REMINDER_UNREAD = "task_reminder_unread";
	}

	private static NotificationOpportunitiesModel instance;
	
	public static NotificationOpportunitiesModel getInstance(){
		if (instance == null) {
			instance = new NotificationOpportunitiesModel("notification_opportunities_info");
		}
		return instance;
	}
	
	@Override
	public Class<NotificationOpportunitiesColumns> getColumnClass() {
		return NotificationOpportunitiesColumns.class;
	}

	@Override
	public String getCreateSql() {
		// IF NOT EXISTS makes this a no-op when the table already exists; _ID declared INTEGER
		// PRIMARY KEY is SQLite's rowid alias, so it is filled in when an insert leaves it out.
		return "CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
				+ NotificationOpportunitiesColumns.ID + " INTEGER,"
				+ NotificationOpportunitiesColumns.NEW_LEAD_ID + " INTEGER,"
				+ NotificationOpportunitiesColumns.NEW_LEAD_NAME + " TEXT,"
				+ NotificationOpportunitiesColumns.OPPORTUNITIES_TAG + " TEXT,"
				+ NotificationOpportunitiesColumns.UPDATE_TIME + " INTEGER,"
				+ NotificationOpportunitiesColumns.OPPORTUNITIES_BEHAVIOR + " TEXT,"
				+ NotificationOpportunitiesColumns.OPPORTUNITIES_ADDRESS + " TEXT,"
				+ NotificationOpportunitiesColumns.OPPORTUNITIES_LINK + " TEXT,"
				+ NotificationOpportunitiesColumns.NOTIFICATION_TYPE_ID + " INTEGER,"
				+ NotificationOpportunitiesColumns.OPPORTUNITIES_CONTENT + " TEXT,"
				+ NotificationOpportunitiesColumns.TASK_REMINDER_UNREAD + " INTEGER"
				+ " );";
	}
	
	@Override
	public Uri getUri() {
		return Uri.parse("content://com.meltavex.estate.base/" + tableName);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		// Runs after the base upgrade and sets the stored maximum notification id for the
		// OPPORTUNITIES header type to 0, keyed by the enum's name.
		SettingManager.getInstance().setNotificationMaxId(NotificationHeaderTypeEnum.OPPORTUNITIES.getName(), 0l);
	}

	

}
