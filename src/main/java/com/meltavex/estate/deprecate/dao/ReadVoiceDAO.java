/*
 * Records the ids of voices that have been read, in the content provider at ReadVoiceModel's URI,
 * using only its id column. Inserts add one id at a time, and reads return the most recent ids as
 * a list.
 */
package com.meltavex.estate.deprecate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.meltavex.estate.deprecate.model.ReadVoiceModel;

import java.util.ArrayList;
import java.util.List;

public class ReadVoiceDAO implements DAO {
    
    public final String TAG = "ReadVoiceDAO";

    public List<Long> getReadVoiceRecords(Context context, int limit) {
        List<Long> list = new ArrayList<Long>();
        Cursor cursor = null;
        // The limit is appended to the sort order. For example, limit 20 gives "_id DESC Limit
        // 20", which returns the 20 rows with the highest _id, newest first.
        String order = "_id DESC Limit " + limit;
        try {
            cursor = context.getContentResolver().query(ReadVoiceModel.getInstance().getUri(),
                        new String[]{"id"}, null, null, order);
            if (cursor == null || !cursor.moveToFirst()) {
                return list;
            }
            int idIndex = cursor.getColumnIndexOrThrow("id");
            try {
                do {
                    long id = cursor.getLong(idIndex);
                    list.add(id);
                } while (cursor.moveToNext());
            } catch (Exception e) {
                Log.e(TAG, "dev, catch exception-----");
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "dev, catch exception...");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Errors and empty results both yield an empty list; this method never returns null.
        return list;
    }

    public void insertReadVoiceRecord(Context context, long voiceId) {
        // A voiceId of zero is treated as no voice, so nothing is written.
        if (voiceId == 0) {
            return;
        }
        Log.d(TAG, "dev, insertReadVoiceRecord, voiceId:" + voiceId);

        ContentValues values = new ContentValues();
        values.put("id", voiceId);
        context.getContentResolver().insert(ReadVoiceModel.getInstance().getUri(), values);
    }
}
