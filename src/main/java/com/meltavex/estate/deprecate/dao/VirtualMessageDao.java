/*
 * Stores and queries virtual-number chat messages through the content provider at
 * VirtualMessageChatModel's URI, mapping each row to a VirtualMsgChatInfo across eleven columns.
 * Every read funnels into the four-argument getVSMS, which builds the list from a cursor; this
 * includes the earliest and latest lookups and the existence check hasMsg. Single and batch
 * inserts write all eleven columns, and the batch insert first calls hasMsg for each message so
 * that ids already stored are left out. Updates go through updateVSMS, which writes nine of the
 * columns and notifies observers of the URI when a row changed.
 */
package com.meltavex.estate.deprecate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.people.lead.detail.model.VirtualMsgChatInfo;
import com.meltavex.estate.deprecate.model.VirtualMessageChatModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 虚拟号码对话DAO层
 *
 */
public class VirtualMessageDao implements DAO {

    public static final String TAG = "virtual_message_dao";

    /**
     * clear all VSMS
     * 
     * @param context
     */
    public void clearAll(Context context) {
        // A null context falls back to the application context. Null selection and arguments pass
        // no filter to the provider.
        if (context == null) {
            context = EstateApplication.getContext();
        }
        context.getContentResolver().delete(VirtualMessageChatModel.getInstance().getUri(), null, null);
    }

    /**
     * 根据id删除消息
     * @param context
     * @param id
     */
    public void deleteVSMSById(Context context, String id) {
        // The id text goes straight into the WHERE clause, so "42" gives id = 42; no arguments are
        // bound.
        String selection = "id = " + id;
        context.getContentResolver().delete(VirtualMessageChatModel.getInstance().getUri(), selection, null);
    }

    /**
     * 根据roomId删除send_status为0的消息
     * @param context
     * @param roomId
     */
    public void deleteVSMSByLeadId(Context context, long roomId) {
        // Only messages in the given room whose send_status is 0 are removed, and rows with any
        // other status stay. For roomId 5 the clause is room_id = 5 and send_status = 0.
        String selection = "room_id = " + roomId+" and send_status = 0";
        context.getContentResolver().delete(VirtualMessageChatModel.getInstance().getUri(), selection, null);
    }
    
    /**
     * 根据room_id 获取创建时间最晚的一条消息
     * @param context
     * @param roomId
     */
    public VirtualMsgChatInfo getMaxCreateTimeInfo(Context context,long roomId) {
        String selection = "send_status=0 and room_id="+roomId;
        // LIMIT and OFFSET are carried in the sort order string, so the provider returns at most
        // the one row with the largest create_time among the room's send_status 0 messages.
        String sortOrder="create_time DESC" +
                " limit 1 offset 0";
        List<VirtualMsgChatInfo> list=getVSMS(context, selection, null, sortOrder);
        // getVSMS returns null when there are no rows, so both null and an empty list mean no
        // message, and both yield null.
        if(list!=null&&list.size()>0){
            return list.get(0);
        }
        return null;
    }
    
  /**
  * 根据room_id获取创建时间最早的一条消息
  * @param context
  * @param roomId
  */
    public VirtualMsgChatInfo getMinCreateTimeInfo(Context context,long roomId) {
        String selection = "send_status=0 and room_id="+roomId;
        // This works like getMaxCreateTimeInfo but sorts ascending, so the one row kept has the
        // smallest create_time.
        String sortOrder="create_time ASC" +
                " limit 1 offset 0";
        List<VirtualMsgChatInfo> list = getVSMS(context, selection, null, sortOrder);
        if(list!=null&&list.size()>0){
            return list.get(0);
        }else{
            return null;
        }
    }

    /**
     * 获取VSMS列表
     * 
     * @param context
     * @return
     */
    public List<VirtualMsgChatInfo> getVSMS(Context context) {
        // Uses no filter and no sort order. Returns null, not an empty list, when there are no
        // rows.
        return getVSMS(context, null, null, null);
    }

    /**
     * 按创建时间升序获取VSMS列表
     * 
     * @param context
     * @return
     */
    public List<VirtualMsgChatInfo> getVSMSOrderByCreateTime(Context context, long roomId) {
        // roomId is bound as a string argument, and create_time with no direction sorts ascending,
        // so the oldest message comes first.
        return getVSMS(context, "room_id = ?",
                new String[] { roomId + "" }, "create_time");
    }

    public boolean hasMsg(Context context, String id) {
        // Fetches every column of the matching rows only to test whether any exist. A null result
        // from getVSMS, from no rows or a failed query, counts as absent.
        String selection = "id = " + id;
        List<VirtualMsgChatInfo> infos = getVSMS(context, selection, null, null);
        if (infos != null && infos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 插入VSMS
     * 
     * @param info
     * @param context
     */
    public void insertVSMS(VirtualMsgChatInfo info, Context context) {
        if (info == null) {
            return;
        }
        // Writes all eleven columns, including local_id and lead_user_id. The context is used as
        // given, with no fallback.
        ContentValues values = new ContentValues();
        values.put("id", info.id);
        values.put("room_id", info.roomId);
        values.put("to_user_id", info.toUserId);
        values.put("to_user_name", info.toUserName);
        values.put("from_user_id", info.fromUserId);
        values.put("from_user_name", info.fromUserName);
        values.put("sms_content", info.smsContent);
        values.put("create_time", info.createTime);
        values.put("send_status", info.sendStatus);
        values.put("local_id", info.localId);
        values.put("lead_user_id", info.leadUserId);
        context.getContentResolver().insert(VirtualMessageChatModel.getInstance().getUri(), values);
    }

    /**
     * 更新VSMS
     * 
     * @param info
     * @param selection
     * @param selectionArgs
     * @param context
     */
    public void updateVSMS(VirtualMsgChatInfo info, String selection, String[] selectionArgs, Context context) {
        if (info == null) {
            return;
        }
        // local_id and lead_user_id are not put here, so an update overwrites the other nine
        // columns, id included, and leaves those two as they were.
        ContentValues values = new ContentValues();
        values.put("id", info.id);
        values.put("room_id", info.roomId);
        values.put("to_user_id", info.toUserId);
        values.put("to_user_name", info.toUserName);
        values.put("from_user_id", info.fromUserId);
        values.put("from_user_name", info.fromUserName);
        values.put("sms_content", info.smsContent);
        values.put("create_time", info.createTime);
        values.put("send_status", info.sendStatus);
        
        int count = context.getContentResolver().update(VirtualMessageChatModel.getInstance().getUri(), values,
                selection, selectionArgs);
        // Observers of the URI are notified only when at least one row changed, so an update that
        // matches nothing sends no notification.
        if (count > 0) {
            context.getContentResolver().notifyChange(VirtualMessageChatModel.getInstance().getUri(), null);
        }
        Log.d("updateVSMS", "count" + count);
    }

    /**
     * 更新内容
     * @param context 上下文
     * @param id
     * @param info 根据id更新信息
     */
    public void updateVSMSById(Context context, String id, VirtualMsgChatInfo info) {
        // The id text is spliced into the clause, as in deleteVSMSById, whereas
        // updateVSMSByLocalId binds its value as an argument.
        String selection = "id = " + id;
        updateVSMS(info, selection, null, context);
    }

    /**
     * 根据localId更新相应的内容
     * @param context 上下文
     * @param localId
     * @param info 内容
     */
    public void updateVSMSByLocalId(Context context, String localId, VirtualMsgChatInfo info) {
        // localId is bound as an argument. The column is read back as a
        // string.
        String selection = "local_id = ?";
        updateVSMS(info, selection, new String[] { localId }, context);
    }

    /**
     * 根据选择条件和排序规则，获取虚拟会话列表
     * 
     * @param context 上下文
     * @param selection 选择条件
     * @param selectionArgs 条件参数
     * @param orderBy 排序规则
     * @return 虚拟会话列表信息
     */
    public List<VirtualMsgChatInfo> getVSMS(Context context, String selection, String[] selectionArgs,
            String orderBy) {
        List<VirtualMsgChatInfo> msgInfos = new ArrayList<VirtualMsgChatInfo>();
        Cursor cursor = null;
        try {
            // The projection lists the same eleven columns the inserts write. orderBy is passed as
            // the sort order, which is how callers can append LIMIT to it.
            cursor = context.getContentResolver().query(
                    VirtualMessageChatModel.getInstance().getUri(),
                    new String[]{"id", "room_id", "to_user_id", "to_user_name", "from_user_id",
                            "from_user_name", "sms_content", "create_time", "send_status", "local_id",
                            "lead_user_id"},
                    selection, selectionArgs, orderBy);
            // Returns null, not an empty list, when there is no cursor or no row. The finally
            // block closes any cursor that was opened.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int idIndex = cursor.getColumnIndexOrThrow("id");
            int roomIdIndex = cursor.getColumnIndexOrThrow("room_id");
            int toUserIdIndex = cursor.getColumnIndexOrThrow("to_user_id");
            int toUserNameIndex = cursor.getColumnIndexOrThrow("to_user_name");
            int fromUserIdIndex = cursor.getColumnIndexOrThrow("from_user_id");
            int fromUserNameIndex = cursor.getColumnIndexOrThrow("from_user_name");
            int smsContentIndex = cursor.getColumnIndexOrThrow("sms_content");
            int createTimeIndex = cursor.getColumnIndexOrThrow("create_time");
            int sendStatusIndex = cursor.getColumnIndexOrThrow("send_status");
            int localIdIndex = cursor.getColumnIndexOrThrow("local_id");
            int leadUserIdIndex = cursor.getColumnIndexOrThrow("lead_user_id");
            // An exception while reading a row is only printed, so the messages read before it are
            // still returned as a partial list.
            try {
                do {
                    long id = cursor.getLong(idIndex);
                    long roomId = cursor.getLong(roomIdIndex);
                    long toUserId = cursor.getLong(toUserIdIndex);
                    String toUserName = cursor.getString(toUserNameIndex);
                    long fromUserId = cursor.getLong(fromUserIdIndex);
                    String fromUserName = cursor.getString(fromUserNameIndex);
                    String smsContent = cursor.getString(smsContentIndex);
                    long createTime = cursor.getLong(createTimeIndex);
                    int sendStatus = cursor.getInt(sendStatusIndex);
                    // local_id is read as a string, while the other ids are read as longs.
                    String localId = cursor.getString(localIdIndex);
                    long leadUserId = cursor.getLong(leadUserIdIndex);
                    VirtualMsgChatInfo msgInfo = new VirtualMsgChatInfo();
                    msgInfo.id = id;
                    msgInfo.roomId = roomId;
                    msgInfo.toUserId = toUserId;
                    msgInfo.toUserName = toUserName;
                    msgInfo.fromUserId = fromUserId;
                    msgInfo.fromUserName = fromUserName;
                    msgInfo.smsContent = smsContent;
                    msgInfo.createTime = createTime;
                    msgInfo.sendStatus = sendStatus;
                    msgInfo.localId = localId;
                    msgInfo.leadUserId = leadUserId;
                    msgInfos.add(msgInfo);
                } while (cursor.moveToNext());
            } catch (Exception e) {
                e.printStackTrace();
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
        return msgInfos;
    }

    /**
     * 存储会话，已存在的消息跳过
     * 
     * @param infoList 存储对象
     * @param context 上下文
     * @return 插入的条数，infoList为空时返回-1
     */
    public int insertVSMS(List<VirtualMsgChatInfo> infoList, Context context) {
        if (context == null) {
            context = EstateApplication.getContext();
        }
        // This check runs after the context fallback. A null list returns -1, while an empty list
        // reaches bulkInsert with a zero-length array.
        if (infoList == null) {
            return -1;
        }
        Vector<ContentValues> values = new Vector<ContentValues>();
        for (VirtualMsgChatInfo info : infoList) {
            // Each message costs one query so that ids already stored can be skipped. Ids repeated
            // within infoList itself are not caught, because nothing is inserted until the
            // bulkInsert after the loop.
            if (hasMsg(context, String.valueOf(info.id))) {
                continue;
            }
            ContentValues value = new ContentValues();
            value.put("id", info.id);
            value.put("room_id", info.roomId);
            value.put("to_user_id", info.toUserId);
            value.put("to_user_name", info.toUserName);
            value.put("from_user_id", info.fromUserId);
            value.put("from_user_name", info.fromUserName);
            value.put("sms_content", info.smsContent);
            value.put("create_time", info.createTime);
            value.put("send_status", info.sendStatus);
            value.put("local_id", info.localId);
            value.put("lead_user_id", info.leadUserId);
            values.add(value);
        }
        ContentValues[] cvs = new ContentValues[values.size()];
        values.copyInto(cvs);
        // Skipped messages were never added to cvs, so only the new ones are sent, and the
        // returned value is whatever count the provider reports for them.
        int count = context.getContentResolver().bulkInsert(VirtualMessageChatModel.getInstance().getUri(),
                cvs);
        return count;
    }

}
