/*
 * Holds the SQLite table readVoiceStatus, one row per id, reached through the single object from
 * getInstance.
 */
package com.meltavex.estate.deprecate.model;

import android.provider.BaseColumns;

public class ReadVoiceModel extends BaseModel {
	public final String TAG = "ReadVoiceModel";
	public static  class ReadVoiceColumns implements BaseColumns{
		public final static String ID = "id";
	}
	private ReadVoiceModel(String name){
		this.tableName = name;
	}
	private static ReadVoiceModel instance;
	
	public static ReadVoiceModel getInstance(){
		if (instance == null) {
			instance = new ReadVoiceModel("readVoiceStatus");
		}
		return instance;
	}
	
	@Override
	public Class<?> getColumnClass() {
		return ReadVoiceColumns.class;
	}

	@Override
	public String getCreateSql() {
		// id is UNIQUE with no conflict clause, so inserting an id that is already present fails
		// with a constraint error instead of adding a row.
		return "CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
				+ ReadVoiceColumns.ID + " INTEGER UNIQUE"//消息ID
				+ ");";
	}

}
