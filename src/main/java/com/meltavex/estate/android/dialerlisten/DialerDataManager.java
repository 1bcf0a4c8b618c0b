package com.meltavex.estate.android.dialerlisten;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.LeadPhoneDAO;
import com.meltavex.estate.deprecate.dao.NotFoundDAOException;
import com.meltavex.estate.deprecate.model.LeadPhoneModel;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Full resync of lead phone numbers from the server, fetched page by page into the local lead
 * table.
 */
public enum  DialerDataManager {
    INSTANCE;
    public static final String TAG = "DialerDataManager";
    /**
     * A single thread inserts page batches one at a time, in the order responses arrive.
     */
    public static final ExecutorService saveLeadPhoneExecutor = Executors.newSingleThreadExecutor();

    private final static int PAGE_SIZE = 500;

    /**
     * A failed page is retried once. retryTime resets on success, so each page gets its own retry,
     * and a second failure in a row ends the run.
     */
    private final static int RETRY_TIMES = 1;

    /**
     * 接口请求是否还有更多
     */
    private boolean hasMore;

    /**
     * 上次同步的留存客户id
     */
    private long maxLeadId = 0;

    private int retryTime = 0;

    private AtomicBoolean mIsRunning = new AtomicBoolean(false);

    private AtomicBoolean mIsNeedStop = new AtomicBoolean(false);

    private void startRequest() {
        if (mIsNeedStop.get()) {
            mIsRunning.set(false);
            return;
        }

        // The cursor is the id saved by the last successful page; start() resets it to 0 so the
        // sync begins from the first lead.
        maxLeadId = SettingManager.getInstance().getNumberLeadId();
        ServiceProvider.listLeadContacts(maxLeadId, PAGE_SIZE ,
                response);
    }

    private INetResponse response = new INetResponse() {
        @Override
        public void handleResult(INetRequest iNetRequest, JsonValue rsp) {
            if (rsp instanceof JsonObject) {
                JsonObject rspJson = (JsonObject) rsp;
                if (Methods.noError(rspJson, false)) {
                    retryTime = 0;
                    JsonObject result = rspJson.getJsonObject("data");
                    hasMore = result.getBool("hasMore");
                    long maxAutoId = result.getNum("maxAutoId");
                    JsonArray leadDatas = result.getJsonArray("list");
                    // Saved before the next request, because startRequest reads the cursor back
                    // from settings.
                    SettingManager.getInstance().setNumberLeadId(maxAutoId);
                    if(hasMore) {
                      startRequest();
                    } else {
                        mIsRunning.set(false);
                    }

                    // Parsing and database writes go to the executor so they do not delay the next
                    // page request.
                    saveLeadPhoneExecutor.execute(new AsynSaveLeadRunnable(leadDatas));
                } else {
                    if (retryTime < RETRY_TIMES) {
                        retryTime++;
                        startRequest();
                    } else {
                        mIsRunning.set(false);
                    }
                }
            }
        }
    };

    public boolean getIsRunning() {
        return mIsRunning.get();
    }

    /**
     * Ignored while a run is active. Otherwise it wipes the local table, resets the cursor and
     * syncs from scratch. The update time is stamped at start, and the receiver's six-hour check
     * reads it.
     */
    public void start() {
        if (!mIsRunning.compareAndSet(false, true)) {
            return;
        }

        saveLeadPhoneExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 清理本地表中的留存客户数据
                    EstateApplication.getContext().getContentResolver().delete(LeadPhoneModel.getInstance().getUri(), null, null);
                    SettingManager.getInstance().setNumberLeadId(0);
                    SettingManager.getInstance().setNumberClientUpdateTime(System.currentTimeMillis());
                    mIsNeedStop.set(false);
                    // 发起同步
                    startRequest();
                } catch (Exception e){
                    e.printStackTrace();
                    mIsRunning.set(false);
                }
            }
        });

    }

    /**
     * Only sets a flag. The pending response is still handled, the next startRequest ends the run,
     * and queued save tasks skip their batch.
     */
    public void stop() {
        mIsNeedStop.set(true);
    }

    private class AsynSaveLeadRunnable implements Runnable {

        private JsonArray jsonArray;
        private List<LeadPhoneInfo> leadPhones;

        public  AsynSaveLeadRunnable(JsonArray jsonArray) {
            this.jsonArray = jsonArray;
            leadPhones = new ArrayList<LeadPhoneInfo>(jsonArray != null ? jsonArray.size() : 0);
        }

        private void parseLeads() {
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0, count = jsonArray.size(); i < count; i++) {
                    JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                    // One JSON entry can yield several phone records.
                    List<LeadPhoneInfo> leads = LeadPhoneInfo.fromJson(jsonObject);
                    if (leads != null && leads.size() > 0) {
                        leadPhones.addAll(leads);
                    }
                }
            }
        }

        @Override
        public void run() {
            // Batches queued before stop() are dropped unsaved.
            if (mIsNeedStop.get()) {
                return;
            }

            if (jsonArray != null) {
                // 解析留存客户数据
                parseLeads();

                // 把留存客户号码保存到数据库
                if (leadPhones != null && leadPhones.size() > 0) {
                    try {
                        ((LeadPhoneDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.LEADPHONE))
                            .insertLeadPhones(EstateApplication.getContext(), leadPhones);
                    } catch (NotFoundDAOException e) {
                        e.printStackTrace();
                    }
                }
                leadPhones.clear();
                leadPhones = null;
            }
        }
    }
}
