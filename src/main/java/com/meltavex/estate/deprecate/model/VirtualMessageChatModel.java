/*
 * Defines the SQLite table virtual_message_chat for chat messages. Each row holds room, sender and
 * recipient ids and names, text content, creation time, send status, a local id and a lead user
 * id. getInstance returns one shared object, and getUri points at the table under the base
 * authority.
 */
package com.meltavex.estate.deprecate.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class VirtualMessageChatModel extends BaseModel {
	public final static String AUTHORITY = "com.meltavex.estate.base";
	/**
	 * LOCAL_ID is the only id column stored as TEXT; the other ids are INTEGER.
	 */
	public final static class VirtualMessageColumns implements BaseColumns{
		public final static String ID = "id";
		public final static String ROOM_ID = "room_id";
		public final static String TO_USER_ID = "to_user_id";
		public final static String TO_USER_NAME = "to_user_name";
		public final static String FROM_USER_ID = "from_user_id";
		public final static String FROM_USER_NAME = "from_user_name";
		public final static String SMS_CONTENT = "sms_content";
		public final static String CREATE_TIME = "create_time";
		public final static String SEND_STATUS = "send_status";
		public final static String LEAD_USER_ID = "lead_user_id";
		public final static String LOCAL_ID = "local_id";
	}
	
	@Override
	public Class<VirtualMessageColumns> getColumnClass() {
		return VirtualMessageColumns.class;
	}

	private static VirtualMessageChatModel instance;
	
	public static VirtualMessageChatModel getInstance(){
		if (instance == null) {
			instance = new VirtualMessageChatModel("virtual_message_chat");
		}
		return instance;
	}
	private VirtualMessageChatModel(String name){
		this.tableName = name;
	}
	
	@Override
	public String getCreateSql() {
		// LOCAL_ID is created before LEAD_USER_ID, unlike the constant order; this does not matter
		// when rows are read by column name, but it does matter for access by column position.
		return "CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
				+ VirtualMessageColumns.ID + " INTEGER,"
				+ VirtualMessageColumns.ROOM_ID + " INTEGER,"
				+ VirtualMessageColumns.TO_USER_ID + " INTEGER,"
				+ VirtualMessageColumns.TO_USER_NAME + " TEXT,"	
				+ VirtualMessageColumns.FROM_USER_ID + " INTEGER,"
				+ VirtualMessageColumns.FROM_USER_NAME + " TEXT,"
				+ VirtualMessageColumns.SMS_CONTENT + " TEXT,"
				+ VirtualMessageColumns.CREATE_TIME + " INTEGER,"
				+ VirtualMessageColumns.SEND_STATUS + " INTEGER,"
				+ VirtualMessageColumns.LOCAL_ID + " TEXT,"
				+ VirtualMessageColumns.LEAD_USER_ID + " INTEGER"
				+ " );";
	}

	@Override
	public Uri getUri() {
		return Uri.parse( "content://" + AUTHORITY + "/" + tableName);
	}
	
}
