/*
 * Stores and retrieves statistics items through the content provider at StatisticsModel's URI.
 * insertItems bulk-writes items as rows, and countPending and isEmpty inspect the time column.
 * popItems reads the lowest-_id rows and then deletes them, so callers consume stored items in
 * ascending _id order. An empty result in countPending or isEmpty also deletes every row at the
 * URI.
 */
package com.meltavex.estate.deprecate.statisticsLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.meltavex.estate.deprecate.dao.DAO;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 这个类用于处理和数据库的交互
 * Log的DAO
 * 和数据库交互
 */
public class StatisticsDAO implements DAO {

    private final String tag = "StatisticsDAO";

    /**
     * 数据库中的数据条数
     */
    public int countPending(Context context) {
        // Returns 0 both for an empty table and when the query throws; a null cursor counts as
        // empty and also clears the table.
        Cursor c = null;
        int count = 0;
        try {
            c = context.getContentResolver().query(StatisticsModel.getInstance()
                    .getUri(), new String[] { "time" }, null, null, "time ASC");
            if (c == null || c.getCount() <= 0) {
                context.getContentResolver().delete(StatisticsModel.getInstance().getUri(), null, null);
            } else {
                count = c.getCount();
            }
        } catch (Exception e) {
            Log.e("Statistics", "DB pop Error");
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
        }
        return count;
    }

    /**
     * 把每个条目解析为ContentValues,包装成数组后批量插入数据库
     */
    public void insertItems(ArrayList<StatisticsItem> item, Context context) {
        Log.v(tag, "Log in StatisticsDAO");
        Vector<ContentValues> cVVector = new Vector<ContentValues>();
        ContentValues values = null;
        // A null list writes nothing, while an empty list still calls bulkInsert with a
        // zero-length array.
        if (item == null) {
            return;
        }
        // These column names must match the ones popItems reads back; each item becomes one row.
        for (StatisticsItem logeElement : item) {
            values = new ContentValues();
            values.put("identifier", logeElement.getIdentifier());
            values.put("time", logeElement.getTime());
            values.put("sample", logeElement.getSample());
            values.put("value", logeElement.getValue());
            values.put("extra1", logeElement.getExtra1());
            values.put("extra2", logeElement.getExtra2());
            values.put("extra3", logeElement.getExtra3());
            values.put("extra4", logeElement.getExtra4());
            values.put("extra5", logeElement.getExtra5());
            values.put("expand", logeElement.getExpand());
            cVVector.add(values);
        }
        ContentValues[] cvArray = new ContentValues[cVVector.size()];
        cVVector.copyInto(cvArray);
        context.getContentResolver().bulkInsert(
                StatisticsModel.getInstance().getUri(), cvArray);
    }

    /**
     * 检查数据库是否为空
     * 查询time列,为空时清空数据表
     */
    public boolean isEmpty(Context context) {
        Cursor c = null;
        boolean res = true;
        try {
            c = context.getContentResolver().query(
                    StatisticsModel.getInstance().getUri(),
                    new String[] { "time" }, null, null, "time ASC");
            if (c == null || c.getCount() <= 0) {
                context.getContentResolver().delete(
                        StatisticsModel.getInstance().getUri(), null, null);
                res = true;
            } else {
                res = false;
            }
        } catch (Exception e) {
            Log.e("Statistics", "DB pop Error");
            e.printStackTrace();
            // Errors count as empty, so callers treat an unreadable table like one with nothing to
            // send.
            res = true;
        }finally{
            if(c != null){
                c.close();
            }
        }

        return res;
    }

    /**
     * 按_id升序取出最多flag条记录,并删除对应的行
     */
    public ArrayList<StatisticsItem> popItems(int flag, Context context) {
        // Reads up to flag rows in _id order, then deletes rows whose _id is not above the last _id
        // read.
        Cursor c = null;
        // 时间戳 , 行为 , 参数sample ,值value , extra1 - extra5 ,
        String selection = "_id < ";
        // -1 marks a first _id that could not be parsed; after the reads it holds the exclusive
        // upper bound for the delete.
        int idSel = -1;
        ArrayList<StatisticsItem> itemResList = new ArrayList<StatisticsItem>();
        try {
            // 按_id升序查询前flag条
            c = context.getContentResolver().query(StatisticsModel.getInstance().getUri(), new String[] { "_id", "time", "identifier", "sample",
                    "value", "extra1", "extra2", "extra3", "extra4", "extra5", "expand" },
                    null,	// not in selection
                    null, "_id asc limit " + flag);
            if (c != null && c.moveToFirst()) {
                // flag是选取的数据的条数
                int _id = c.getColumnIndexOrThrow("_id");
                int time = c.getColumnIndexOrThrow("time");
                int identifier = c.getColumnIndexOrThrow("identifier");
                int sample = c.getColumnIndexOrThrow("sample");
                int value = c.getColumnIndexOrThrow("value");
                int extra1 = c.getColumnIndexOrThrow("extra1");
                int extra2 = c.getColumnIndexOrThrow("extra2");
                int extra3 = c.getColumnIndexOrThrow("extra3");
                int extra4 = c.getColumnIndexOrThrow("extra4");
                int extra5 = c.getColumnIndexOrThrow("extra5");
                int expand = c.getColumnIndexOrThrow("expand");
                String flagStr = c.getString(_id);
                Log.v("Statistics", "MoveToFirst" + flagStr);
                try {
                    idSel = Integer.parseInt(flagStr);
                } catch (Exception e) {
                    Log.e("Statistics", "Flag Parse Error");
                    e.printStackTrace();
                    idSel = -1;
                }
                // 删除_id不大于最后一条_id的行
                if (idSel == -1) {
                    // If the first _id cannot be parsed as an int, every row with _id below 10000
                    // is deleted, whether it was read or not.
                    idSel = 10000;
                } else {
                    c.moveToLast();
                    // Example: rows read with _id 5, 6 and 7 give the selection "_id < 8", which
                    // removes those rows and any with a lower _id.
                    idSel = c.getInt(_id) + 1;
                    // Rewinds so the do-while below starts again from the first row.
                    c.moveToFirst();
                }
                selection += idSel;
                do {
                    itemResList.add(
                            new StatisticsItem.Builder(c.getLong(time), c.getString(identifier))
                                    .setSample(c.getInt(sample)).setValue(c.getInt(value))
                                    .setExtra1(c.getString(extra1))
                                    .setExtra2(c.getString(extra2))
                                    .setExtra3(c.getString(extra3))
                                    .setExtra4(c.getString(extra4))
                                    .setExtra5(c.getString(extra5))
                                    .setExpand(c.getString(expand)).build());
                } while (c.moveToNext());//向下寻找下面的条目

            } else {
                idSel = -1;
                // With no rows, nothing is deleted and an empty list comes back.
                return itemResList;
            }
            // The delete runs only after every row read has been turned into an item.
            int delRow = context.getContentResolver().delete(StatisticsModel.getInstance().getUri(), selection, null);
            Log.v("Statistics", "POP Number: " + itemResList.size());
            Log.v("Statistics", "Del Row: from " + idSel + "to " + selection + "Delete rows number = " + delRow);

        } catch (Exception e) {
            // If reading or deleting throws, the items read so far are still returned; the delete
            // may not have run, so those rows can be read again later.
            Log.e("Statistics", "DB pop Error");
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
        }
        return itemResList;
    }
}
