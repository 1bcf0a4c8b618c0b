/*
 * Defines the SQLite table that stores queued statistics items: its column names, its CREATE
 * statement and one shared instance bound to the table name statistics.
 */
package com.meltavex.estate.deprecate.statisticsLog;

import android.provider.BaseColumns;
import android.util.Log;

import com.meltavex.estate.deprecate.model.BaseModel;

public class StatisticsModel extends BaseModel {
  /**
   * Private, so getInstance is the only way to create one.
   */
  private StatisticsModel(String tableName) {
    this.tableName = tableName;
  }

  /**
   * These column names match the JSON keys that StatisticsManager writes for each item.
   */
  public static final class Statistics implements BaseColumns {
    public static final String TIME= "time";
    public static final String IDENTIFIER = "identifier";
    public static final String SAMPLE = "sample";
    public static final String VALUE = "value";
    public static final String EXTRA_1 = "extra1";
    public static final String EXTRA_2 = "extra2";
    public static final String EXTRA_3 = "extra3";
    public static final String EXTRA_4 = "extra4";
    public static final String EXTRA_5 = "extra5";
    public static final String EXPAND = "expand";
    public static final String _ID = "_id";
  }

  @Override
  public Class<Statistics> getColumnClass() {
    return Statistics.class;
  }

  @Override
  public String getCreateSql() {
    Log.i("Statistics", "Create Table: Statistics");
    // IF NOT EXISTS leaves an existing table and its rows in place. Declaring _id as INTEGER
    // PRIMARY KEY lets SQLite assign it a value when a row is inserted without one.
    String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + Statistics._ID
            + " INTEGER PRIMARY KEY," + Statistics.TIME + " LONG," + Statistics.IDENTIFIER
            + " TEXT," + Statistics.SAMPLE + " INTEGER," + Statistics.VALUE + " INTEGER," + Statistics.EXTRA_1
            + " TEXT," + Statistics.EXTRA_2 + " TEXT," + Statistics.EXTRA_3 + " TEXT," + Statistics.EXTRA_4
            + " TEXT," + Statistics.EXTRA_5 + " TEXT," + Statistics.EXPAND
            + " TEXT);";
    Log.i("Statistics", "Create Table cmd" + sql);
    return sql;
  }

  private static StatisticsModel instance;

  /**
   * Created on the first call and returned on every later one.
   */
  public static StatisticsModel getInstance() {
    if (instance == null) {
      instance = new StatisticsModel("statistics");
    }

    return instance;
  }
}
