/*
 * Describes the SQLite table people_group, which holds pipeline stages with a name, a last
 * activity time and a count. It also gives the table's content URI, and getInstance shares one
 * object.
 */
package com.meltavex.estate.deprecate.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class PipeLineStageModel extends BaseModel {
	public final static String AUTHORITY = "com.meltavex.estate.base";
	public final static class PipeLineStage implements BaseColumns{
		public final static String ID = "id";
		public final static String STAGENAME = "stage_name";
		public final static String LASTACTIVITYTIME = "last_activity_time";
		public final static String COUNT = "count";
	}
	
	@Override
	public Class<?> getColumnClass() {
		return PipeLineStage.class;
	}

	private static PipeLineStageModel instance;
	
	public static PipeLineStageModel getInstance(){
		if (instance == null) {
			instance = new PipeLineStageModel("people_group");
		}
		return instance;
	}
	private PipeLineStageModel(String name){
		this.tableName = name;
	}
	
	@Override
	public String getCreateSql() {
		// The id column is UNIQUE ON CONFLICT REPLACE, so inserting a stage whose id already
		// exists deletes the old row and stores the new one; LONG is not a SQLite type keyword, so
		// those columns get NUMERIC affinity.
		return "CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
				+ PipeLineStage.ID + " LONG UNIQUE ON CONFLICT REPLACE,"
				+ PipeLineStage.STAGENAME + " TEXT,"
				+ PipeLineStage.LASTACTIVITYTIME + " LONG,"	
				+ PipeLineStage.COUNT + " INTEGER"	
				+ ");";
	}

	@Override
	public Uri getUri() {
		return Uri.parse( "content://" + AUTHORITY + "/" + tableName);
	}

}
