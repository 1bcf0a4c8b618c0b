/*
 * Reads and writes pipeline stage rows through the content provider at PipeLineStageModel's URI,
 * mapping the id, stage_name, last_activity_time and count columns to and from PipeLineStageInfo
 * fields. Every write builds a ContentValues holding those same four columns. Every read goes
 * through the three-argument getPipLineStageInfos, and the no-filter overload delegates to it.
 * clearAll and insertPipLineStageInfos fall back to the application context when given null; the
 * other methods use the given context directly.
 */
package com.meltavex.estate.deprecate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.people.model.PipeLineStageInfo;
import com.meltavex.estate.deprecate.model.PipeLineStageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 管道阶段表相关DB操作
 */
public class PipeLineStageDao implements DAO {
    public static final String TAG = "people_group_dao_tag";
    public PipeLineStageDao() {
        super();
    }

    /**
     * clear all pipeline stages
     * @param context
     */
    public void clearAll(Context context) {
        // context为空时使用全局的Context
        if (context==null){
            context=EstateApplication.getContext();
        }
        // Null selection and arguments pass no filter to the provider, so the delete is meant to
        // cover every pipeline stage row at this URI.
        context.getContentResolver().delete(PipeLineStageModel.getInstance().getUri(), null, null);
    }

    /**
     * 根据id删除相应管道阶段
     */
    public void deletePipLineStageById(Context context, String id) {
        // The id text goes straight into the WHERE clause with no bound arguments, so an id of "7"
        // yields the clause id = 7.
        String selection = "id = " + id;
        context.getContentResolver().delete(PipeLineStageModel.getInstance().getUri(), selection, null);
    }

    /**
     * 获取所有管道阶段
     * @param context
     * @return
     */
    public List<PipeLineStageInfo> getPipLineStageInfos(Context context) {
        // The result is null rather than an empty list when the table has no rows.
        return getPipLineStageInfos(context, null, null);
    }

    /**
     * 插入管道阶段信息
     * 
     * @param infos
     * @param context
     * @return 插入的条数，infos为空时返回-1
     */
    public int insertPipLineStageInfos(List<PipeLineStageInfo> infos, Context context) {
        if (context==null){
            context=EstateApplication.getContext();
        }
        
        // This check runs after the context fallback. A null list returns -1, while an empty list
        // still reaches bulkInsert with a zero-length array.
        if (infos == null) {
            return -1;
        }
        // Each info becomes one ContentValues with the four columns that insertPipeLineStage also
        // writes, and the rows are gathered first so they all go to the provider in a single
        // bulkInsert call.
        Vector<ContentValues> insertValues = new Vector<ContentValues>();
        for (PipeLineStageInfo info : infos) {
            ContentValues values = new ContentValues();
            values.put("id", info.id);
            values.put("stage_name", info.name);
            values.put("last_activity_time", info.lastActivityTime);
            values.put("count", info.count);
            insertValues.add(values);
        }
        ContentValues[] contentValues = new ContentValues[insertValues.size()];
        insertValues.copyInto(contentValues);
        return context.getContentResolver().bulkInsert(PipeLineStageModel.getInstance().getUri(), contentValues);
    }

    /**
     * 插入一条管道阶段信息
     * 
     * @param info
     * @param context
     */
    public void insertPipeLineStage(PipeLineStageInfo info, Context context) {
        // A null info is ignored without any notice. The context is not checked, so a null context
        // fails on getContentResolver.
        if (info == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", info.id);
        values.put("stage_name", info.name);
        values.put("last_activity_time", info.lastActivityTime);
        values.put("count", info.count);
        context.getContentResolver().insert(PipeLineStageModel.getInstance().getUri(), values);
    }

    /**
     * 更新管道阶段信息
     * 
     * @param info PipeLineStageInfo类型 管道阶段信息
     * @param selection 选择条件
     * @param selectionArgs 选择条件参数
     * @param context
     */
    public void updatePipLineStage(PipeLineStageInfo info, String selection, String[] selectionArgs,
            Context context) {
        if (info == null) {
            return;
        }
        // All four columns, id included, are written to every row that selection and selectionArgs
        // match.
        ContentValues values = new ContentValues();
        values.put("id", info.id);
        values.put("stage_name", info.name);
        values.put("last_activity_time", info.lastActivityTime);
        values.put("count", info.count);
        context.getContentResolver()
                .update(PipeLineStageModel.getInstance().getUri(), values, selection, selectionArgs);
    }

    /**
     * 获取管道阶段信息
     * 
     * @param context Context上下文环境
     * @param selection 选择条件
     * @param selectionArgs 选择条件参数
     * @return 管道阶段信息
     */
    public List<PipeLineStageInfo> getPipLineStageInfos(Context context, String selection,
            String[] selectionArgs) {
        List<PipeLineStageInfo> stageInfos = new ArrayList<PipeLineStageInfo>();
        Cursor cursor = null;
        try {
            // Only the four mapped columns are requested, and the sort order is null, so row order
            // is whatever the provider returns.
            cursor = context.getContentResolver().query(PipeLineStageModel.getInstance().getUri(),
                    new String[]{"id", "stage_name", "last_activity_time", "count"}, selection, selectionArgs, null);
            // Returns null, not an empty list, when the provider gives no cursor or no rows. The
            // finally block still closes a non-null cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            int idIndex = cursor.getColumnIndexOrThrow("id");
            int nameIndex = cursor.getColumnIndexOrThrow("stage_name");
            int lastActivityTimeIndex = cursor
                    .getColumnIndexOrThrow("last_activity_time");
            int countIndex = cursor.getColumnIndexOrThrow("count");
            // An exception while reading rows is only printed, so the rows read before it are
            // still returned as a partial list.
            try {
                do {
                    long id = cursor.getLong(idIndex);
                    String name = cursor.getString(nameIndex);
                    long lastActivityTime = cursor.getLong(lastActivityTimeIndex);
                    int count = cursor.getInt(countIndex);
                    PipeLineStageInfo stageInfo = new PipeLineStageInfo();
                    stageInfo.id = id;
                    stageInfo.name = name;
                    stageInfo.lastActivityTime = lastActivityTime;
                    stageInfo.count = count;
                    stageInfos.add(stageInfo);
                } while (cursor.moveToNext());
            } catch (Exception _e) {
                _e.printStackTrace();
            }
        } catch (Exception e) {
            // A failed query, or a column missing from the cursor as reported by
            // getColumnIndexOrThrow, returns null.
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stageInfos;
    }

}
