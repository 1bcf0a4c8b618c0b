/*
 * Keeps one lead's virtual message conversation in the local DAO store and sends new messages
 * through ServiceProvider. Each store write runs on a new, unjoined thread, while
 * getCreateTimeBoundary runs its query on a new thread but blocks its caller until the answer
 * arrives. LeadPageResponse and HistoryPageResponse parse server pages, store them through the
 * owning VirtualMsgUtils (replacing local data for the lead page, adding to it for history), and
 * then report through CallBack. The load type passed to CallBack is 0 for a send, 1 for the lead
 * page and 2 for history. Callers must set both response fields before the request completes.
 */
package com.meltavex.estate.android.people.lead.detail.virtualsms;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.people.lead.detail.model.VirtualMsgChatInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.NotFoundDAOException;
import com.meltavex.estate.deprecate.dao.VirtualMessageDao;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class VirtualMsgUtils {
    /**
     * Scopes the deletes, boundary queries and sends to a single lead.
     */
    private long leadId;

    public VirtualMsgUtils(long leadId) {
        this.leadId = leadId;
    }

    /**
     * A null or empty list does nothing. Otherwise, if the first item is newer than the newest
     * stored record, the lead's records are cleared before the insert. Example: stored maximum 500
     * and first item 700 means delete then insert, while 400 means insert only. An empty store
     * gives a boundary of 0, so any positive createTime triggers the delete.
     */
    final void replaceVirtualMessages(final List<VirtualMsgChatInfo> chatInfos){
        Runnable insertRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    VirtualMessageDao dao = (VirtualMessageDao) DAOFactory.getInstance()
                            .getDAO(DAOFactory.DAOTYPE.VIRTUALMESSAGE);
                    if(chatInfos != null && chatInfos.size() > 0){
                        // 新数据比本地最新记录还新时，先清空该线索的本地记录
                        if(chatInfos.get(0).createTime > getCreateTimeBoundary(true)){
                            dao.deleteVSMSByLeadId(EstateApplication.getContext(), leadId);
                        }
                        dao.insertVSMS(chatInfos, EstateApplication.getContext());
                    }
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
            }
        };
        // Writes from separate calls run on separate threads, so their order is not fixed.
        Thread insertThread = new Thread(insertRunnable);
        insertThread.start();
    }

    /**
     * Adds the list without clearing anything and passes it straight to the DAO.
     */
    final void insertVirtualMessages(final List<VirtualMsgChatInfo> chatInfos){
        Runnable insertRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    VirtualMessageDao dao = (VirtualMessageDao) DAOFactory.getInstance()
                            .getDAO(DAOFactory.DAOTYPE.VIRTUALMESSAGE);
                    dao.insertVSMS(chatInfos, EstateApplication.getContext());
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread insertThread = new Thread(insertRunnable);
        insertThread.start();
    }

    /**
     * Static and independent of leadId; the row is found by its localId.
     */
    public static void updateVirtualMessage(final String localId, final VirtualMsgChatInfo chatInfo){
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    VirtualMessageDao dao = (VirtualMessageDao) DAOFactory.getInstance()
                            .getDAO(DAOFactory.DAOTYPE.VIRTUALMESSAGE);
                    dao.updateVSMSByLocalId(EstateApplication.getContext(), localId, chatInfo);
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread updateThread = new Thread(updateRunnable);
        updateThread.start();
    }

    /**
     * 在后台线程中插入一条本地会话记录
     */
    public static void insertVirtualMessage(final VirtualMsgChatInfo chatInfo){
        Runnable insertRunnable = new Runnable() {
    @Override
    public void run() {
        try {
            VirtualMessageDao dao = (VirtualMessageDao) DAOFactory.getInstance()
                    .getDAO(DAOFactory.DAOTYPE.VIRTUALMESSAGE);
            dao.insertVSMS(chatInfo, EstateApplication.getContext());
        } catch (NotFoundDAOException e) {
            e.printStackTrace();
        }
    }
        };
        // The thread is never joined, so callers cannot tell when the insert has finished.
        new Thread(insertRunnable).start();
    }

    /**
     * Returns the createTime of the lead's newest record (max true) or oldest record (max false).
     * It returns 0 when there is no record, when the DAO lookup fails, or when the wait is
     * interrupted or the task throws.
     */
    public long getCreateTimeBoundary(boolean max){
        FutureTask<VirtualMsgChatInfo> futureTask = new FutureTask<VirtualMsgChatInfo>(new Callable<VirtualMsgChatInfo>() {
            @Override
            public VirtualMsgChatInfo call(){
                try {
                    VirtualMessageDao dao = (VirtualMessageDao) DAOFactory.getInstance()
                            .getDAO(DAOFactory.DAOTYPE.VIRTUALMESSAGE);
                    if(max){
                        return dao.getMaxCreateTimeInfo(EstateApplication.getContext(), leadId);
                    }else{
                        return dao.getMinCreateTimeInfo(EstateApplication.getContext(), leadId);
                    }
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
        Thread threadQuery = new Thread(futureTask);
        threadQuery.start();
        try {
            // get() waits for the thread started just above, making this call synchronous for the
            // caller.
            VirtualMsgChatInfo chatInfo = futureTask.get();
            if(chatInfo != null){
                return chatInfo.createTime;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void sendVirtualMessage(final VirtualMsgChatInfo chatInfo, String content, final CallBack callBack){
        // A null message is ignored, and no callback fires.
        if(chatInfo == null){
            return;
        }
        if(null != callBack)
            callBack.onStart(0);
        // The status is changed and saved before the request goes out. The save runs on its own
        // thread, so it may finish after the send has started.
        chatInfo.sendStatus = 2;
        updateVirtualMessage(chatInfo.localId, chatInfo);
        // Sends the message's stored smsContent and localId together with the separate content
        // argument.
        ServiceProvider.sendVsms(leadId, chatInfo.smsContent, chatInfo.localId, content,
                new INetResponse() {
                    @Override
                    public void handleResult(INetRequest request, JsonValue jsonValue) {
                        if(null != callBack){
                            // onFinish(0) always comes before onSuccess or onFailure.
                            callBack.onFinish(0);
                        }
                        if(Methods.noError(jsonValue)){
                            // The cast relies on a no-error result being a JSON object.
                            JsonObject resJson = (JsonObject) jsonValue;
                            if(null != callBack){
                                callBack.onSuccess(resJson);
                            }
                        }else{
                            if(null != callBack){
                                callBack.onFailure(chatInfo);
                            }
                        }
                    }
                });
    }

    /**
     * The loadType passed to onStart, onFinish and onError is 0 for a send, 1 for the lead page
     * and 2 for history, as the callers in this class pass them.
     */
    public interface CallBack{
        void onLeadLoaded(boolean hasMore, String leadName, List<String> leadPhoneNumbers);
        void onMoreLoaded(boolean hasMore);

        void onSuccess(JsonObject res);
        void onFailure(VirtualMsgChatInfo chatInfo);

        void onError(int loadType);
        void onStart(int loadType);
        void onFinish(int loadType);
    }

/**
 * Handles the lead's first page of messages. virtualMsgUtils must be set before the response
 * arrives, because it is used without a null check.
 */
static class LeadPageResponse extends INetResponse {
    VirtualMsgUtils virtualMsgUtils;
    VirtualMsgUtils.CallBack callBack;
    /**
     * 拉取首页会话界面主要信息的请求结果回调
     */
    @Override
    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
        if(null != callBack){
            // onFinish(1) fires first, whatever the outcome.
            callBack.onFinish(1);
        }
        // Each failed check, whether a non-object result, a server error or a missing data object,
        // falls through to onError(1).
        if(null != jsonValue && jsonValue instanceof JsonObject){
            JsonObject respJson = (JsonObject) jsonValue;
            if(Methods.noError(respJson, true)){
                JsonObject innerData = respJson.getJsonObject("data");
                if(null != innerData){
                    JsonArray vsmsArr = innerData.getJsonArray("smsList");
                    boolean hasMore = innerData.getBool("hasMore");
                    String leadName = innerData.getString("leadName");
                    JsonArray phoneNumberArr = innerData.getJsonArray("leadPhoneNumbers");
                    List<String> phoneNumbers = new ArrayList<String>();
                    if(null != phoneNumberArr && phoneNumberArr.size() > 0){
                        for(int i = 0; i < phoneNumberArr.size(); i++){
                            phoneNumbers.add(phoneNumberArr.get(i).toString());
                        }
                    }
                    // leadUserId becomes the interlocutor id for every parsed message.
                    long interlocutorId = innerData.getNum("leadUserId");
                    List<VirtualMsgChatInfo> insertChatInfos = VirtualMsgChatInfo.fromJsonArray(vsmsArr, interlocutorId);
                    // Storage is asynchronous, so onLeadLoaded can fire before the rows are
                    // written.
                    virtualMsgUtils.replaceVirtualMessages(insertChatInfos);
                    if(null != callBack){
                        callBack.onLeadLoaded(hasMore, leadName, phoneNumbers);
                    }
                    // Returning here keeps onError from also firing on success.
                    return;
                }
            }
        }
        if(null != callBack){
            callBack.onError(1);
        }
    }
}

/**
 * Handles older history pages the same way as LeadPageResponse but with load type 2, and it reads
 * no lead name or phone numbers.
 */
static class HistoryPageResponse extends INetResponse {
    VirtualMsgUtils virtualMsgUtils;
    VirtualMsgUtils.CallBack callBack;
    /**
     * 历史会话记录拉取
     */
    @Override
    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
        if(null != callBack){
            callBack.onFinish(2);
        }
        if(null != jsonValue && jsonValue instanceof JsonObject){
            JsonObject respJson = (JsonObject) jsonValue;
            if(Methods.noError(respJson, true)){
                JsonObject innerData = respJson.getJsonObject("data");
                if(null != innerData){
                    JsonArray vsmsArr = innerData.getJsonArray("smsList");
                    boolean hasMore = innerData.getBool("hasMore");
                    long interlocutorId = innerData.getNum("leadUserId");
                    List<VirtualMsgChatInfo> insertChatInfos = VirtualMsgChatInfo.fromJsonArray(vsmsArr, interlocutorId);
                    // History is added to the existing rows rather than replacing them.
                    virtualMsgUtils.insertVirtualMessages(insertChatInfos);
                    if(null != callBack){
                        callBack.onMoreLoaded(hasMore);
                    }
                    return;
                }
            }
        }
        if(null != callBack){
            callBack.onError(2);
        }
    }
}
}
