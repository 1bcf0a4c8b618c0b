/*
 * Collects statistics items and uploads them to the server as JSON arrays. recordItem sends
 * recall-type identifiers to an in-memory queue drained by uploadRecallQueue. It buffers the rest
 * ten at a time into a database table through the statistics DAO, and starts uploadAllStored once
 * more than 99 rows are stored and Wi-Fi is connected. Both upload loops run on background threads
 * and share the isUploading flag, which tryStartUpload claims and the response callback releases.
 * So one request is in flight at a time, and the other loop sleeps 2 seconds between tries. All
 * state is static, and class-level locks guard recordItem, the flag and the recall snapshots.
 */
package com.meltavex.estate.deprecate.statisticsLog;

import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.NotFoundDAOException;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class StatisticsManager {

  private class IdentifierType{
  }
  
  /**
   * True from a successful tryStartUpload until the next response callback resets it, which holds
   * back both upload loops in the meantime.
   */
  public static boolean isUploading = false;
  /**
   * Items from recordItem not yet written to the database. They are flushed as one insert once the
   * list holds ten.
   */
  private static ArrayList<StatisticsItem> pendingBatch = new ArrayList<StatisticsItem>();
  /**
   * Batch currently being sent by uploadAllStored. It stays filled until a response with result 1
   * clears it, so a batch that is not confirmed is serialized and sent again instead of popping
   * new rows.
   */
  private static ArrayList<StatisticsItem> uploadCache = new ArrayList<StatisticsItem>();
  /**
   * Recall-type items kept only in memory, never in the database table. uploadRecallQueue removes
   * them after a confirmed send.
   */
  private static ArrayList<StatisticsItem> recallQueue = new ArrayList<StatisticsItem>();
  
  /**
   * Synchronized on the class, the same lock the response callbacks and recall snapshots use, so
   * queue changes here don't interleave with them.
   */
  public static synchronized void recordItem(final StatisticsItem item) {
    //跨端push召回数据，需要单独上传。
    if (item.getIdentifier().equals(StatisticsLog.ADD_FRIEND.key)
        || item.getIdentifier().equals(StatisticsLog.REGISTER.key)
        || item.getIdentifier().equals(StatisticsLog.PUSH.key) 
        || item.getIdentifier().equals(StatisticsLog.CMAPUS_EVENT.key)) {
      // Upload starts only once more than ten are queued. The 11th queued item starts a thread,
      // which keeps running until the queue is empty.
      recallQueue.add(item);
      // Only the exact size of 11 starts a thread, so items 12, 13 and later join the queue
      // without starting another one.
      if (recallQueue.size() == 11) {
        new Thread(new Runnable() {
          
          @Override
          public void run() {
            uploadRecallQueue();          
          }
        }).start();
      }
      return;
    }
    // Unlike the four identifiers above, a RECALL_PUSH item starts an upload thread on every call,
    // however short the queue is.
    if (item.getIdentifier().equals(StatisticsLog.RECALL_PUSH.key)) {
      recallQueue.add(item);
      new Thread(new Runnable() {
        
        @Override
        public void run() {
          uploadRecallQueue();          
        }
      }).start();
      return;
    }

    // Once more than 1000 rows are stored, 200 are popped from the table and this incoming item is
    // dropped without being stored. Example: at 1001 rows the call returns and the item never
    // reaches pendingBatch.
    if(getStoredCount()>1000){
      StatisticsDAO dao;
      try {
        dao = (StatisticsDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.STATISTICS);
        dao.popItems(200, EstateApplication.getContext());
      } catch (NotFoundDAOException e) {
        e.printStackTrace();
      }
      return;
    }
    
    // Items reach the table in groups, so ten calls are needed before the first insert.
    pendingBatch.add(item);
    if (pendingBatch.size() >= 10) {
      StatisticsDAO dao;
      try {
        dao = (StatisticsDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.STATISTICS);
        dao.insertItems(pendingBatch, EstateApplication.getContext());
        // The batch is cleared only after insertItems returns. If the DAO can't be found, the
        // batch is kept and the insert is retried on the next call, now with more items.
        pendingBatch.clear();
      } catch (NotFoundDAOException e) {
        e.printStackTrace();
      }
      // Checked after the insert so that the new rows count. Example: with 95 stored, a flush of
      // ten makes 105, and on Wi-Fi that starts an upload thread.
      if (getStoredCount() > 99&&Methods.isWifiConnected(EstateApplication.getContext())) {

        new Thread(new Runnable() {

          @Override
          public void run() {
            uploadAllStored();
          }
        }).start();
      }
    }
  }
  
  
  /**
   * Called after a confirmed upload, so that buildUploadJsonFromCache pops a fresh batch the next
   * time.
   */
  public static void clearUploadCache(){
    uploadCache.clear();
  }
  
  /**
   * Returns 0 when the DAO can't be obtained, so callers then see an empty store. The count is
   * logged on each call.
   */
  public static int getStoredCount(){
    int tableSize = 0;
    StatisticsDAO dao;
    try {
      dao = (StatisticsDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.STATISTICS);
    } catch (NotFoundDAOException e) {
      dao=null;
      e.printStackTrace();
    }
    
    if (dao != null) {
      tableSize = dao.countPending(EstateApplication.getContext());
    }
    Log.v("Statistics", "Table Length is " + tableSize);
    return tableSize;
  }
  
  
  
  /**
   * Builds a JSON array from uploadCache. If the cache is empty, it is first filled through
   * popItems(10). A non-empty cache holds a batch not yet confirmed, so the same items are
   * serialized again.
   */
  public static String buildUploadJsonFromCache() {
    StringBuffer buf = new StringBuffer();
    buf.append('[');
    if (uploadCache.isEmpty()) {
      StatisticsDAO dao;
      try {
        dao = (StatisticsDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.STATISTICS);
        // Replaces the list object itself. If the DAO lookup fails, the cache stays empty.
        uploadCache = dao.popItems(10, EstateApplication.getContext());
      } catch (NotFoundDAOException e) {
        e.printStackTrace();
      }
      for (StatisticsItem item : uploadCache) {
        StringBuffer itemBuf = new StringBuffer();
        itemBuf.append('{');
        // time
        itemBuf.append('\"');
        itemBuf.append("time");
        itemBuf.append('\"');
        itemBuf.append(':');
        // time, sample and value are written unquoted as JSON numbers, while identifier is quoted
        // without escaping.
        itemBuf.append(item.getTime());
        itemBuf.append(',');
        // identifier
        itemBuf.append('\"');
        itemBuf.append("identifier");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append('\"');
        itemBuf.append(item.getIdentifier());
        itemBuf.append('\"');
        itemBuf.append(',');
        // sample
        itemBuf.append('\"');
        itemBuf.append("sample");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append(item.getSample());
        itemBuf.append(',');
        // value
        itemBuf.append('\"');
        itemBuf.append("value");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append(item.getValue());
        itemBuf.append(',');
        // extra1
        if (item.getExtra1() != null) {
          itemBuf.append('\"');
          itemBuf.append("extra1");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(escapeJson(item.getExtra1()));
          itemBuf.append('\"');
          itemBuf.append(',');
        }
        // extra2
        if (item.getExtra2() != null) {
          itemBuf.append('\"');
          itemBuf.append("extra2");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(escapeJson(item.getExtra2()));
          itemBuf.append('\"');
          itemBuf.append(',');

        }
        // extra3
        if (item.getExtra3() != null) {
          itemBuf.append('\"');
          itemBuf.append("extra3");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(escapeJson(item.getExtra3()));
          itemBuf.append('\"');
          itemBuf.append(',');

        }
        // extra4
        if (item.getExtra4() != null) {
          itemBuf.append('\"');
          itemBuf.append("extra4");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(escapeJson(item.getExtra4()));
          itemBuf.append('\"');
          itemBuf.append(',');
        }
        // extra5
        if (item.getExtra5() != null) {
          itemBuf.append('\"');
          itemBuf.append("extra5");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(escapeJson(item.getExtra5()));
          itemBuf.append('\"');
          itemBuf.append(',');
        }
        // expand
        if (item.getExpand() != null) {
          itemBuf.append('\"');
          itemBuf.append("expand");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(item.getExpand());
          itemBuf.append('\"');
          itemBuf.append(',');
        }
        // Every field ends with a comma, so the last one is dropped before the object is closed.
        // Example: time 1000, identifier share, sample 1, value 0 and extra1 a give
        // {"time":1000,"identifier":"share","sample":1,"value":0,"extra1":"a"}.
        itemBuf.deleteCharAt(itemBuf.length() - 1);
        itemBuf.append('}');
        buf.append(itemBuf).append(',');
      }
    } else {
      // Same per-item encoding as above, applied to the unconfirmed batch kept from the last send.
      for (StatisticsItem item : uploadCache) {
        StringBuffer itemBuf = new StringBuffer();
        itemBuf.append('{');
        // time
        itemBuf.append('\"');
        itemBuf.append("time");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append(item.getTime());
        itemBuf.append(',');
        // identifier
        itemBuf.append('\"');
        itemBuf.append("identifier");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append('\"');
        itemBuf.append(item.getIdentifier());
        itemBuf.append('\"');
        itemBuf.append(',');
        // sample
        itemBuf.append('\"');
        itemBuf.append("sample");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append(item.getSample());
        itemBuf.append(',');
        // value
        itemBuf.append('\"');
        itemBuf.append("value");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append(item.getValue());
        itemBuf.append(',');
        // extra1
        if (item.getExtra1() != null) {
          itemBuf.append('\"');
          itemBuf.append("extra1");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(escapeJson(item.getExtra1()));
          itemBuf.append('\"');
          itemBuf.append(',');
        }
        // extra2
        if (item.getExtra2() != null) {
          itemBuf.append('\"');
          itemBuf.append("extra2");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(escapeJson(item.getExtra2()));
          itemBuf.append('\"');
          itemBuf.append(',');

        }
        // extra3
        if (item.getExtra3() != null) {
          itemBuf.append('\"');
          itemBuf.append("extra3");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(escapeJson(item.getExtra3()));
          itemBuf.append('\"');
          itemBuf.append(',');

        }
        // extra4
        if (item.getExtra4() != null) {
          itemBuf.append('\"');
          itemBuf.append("extra4");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(escapeJson(item.getExtra4()));
          itemBuf.append('\"');
          itemBuf.append(',');
        }
        // extra5
        if (item.getExtra5() != null) {
          itemBuf.append('\"');
          itemBuf.append("extra5");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(escapeJson(item.getExtra5()));
          itemBuf.append('\"');
          itemBuf.append(',');
        }
        // expand
        if (item.getExpand() != null) {
          itemBuf.append('\"');
          itemBuf.append("expand");
          itemBuf.append('\"');
          itemBuf.append(':');
          itemBuf.append('\"');
          itemBuf.append(item.getExpand());
          itemBuf.append('\"');
          itemBuf.append(',');
        }
        itemBuf.deleteCharAt(itemBuf.length() - 1);
        itemBuf.append('}');
        buf.append(itemBuf).append(',');
      }
    }
    // Removes the comma that follows the last object before the array is closed.
    buf.deleteCharAt(buf.length() - 1);
    buf.append(']');
    return buf.toString();
  }
  
  /**
   * Encodes the given items with the same field rules as buildUploadJsonFromCache, without
   * touching the DAO or uploadCache. uploadRecallQueue calls it under the class lock, so
   * recordItem can't add to the list during iteration.
   */
  public static String toJsonArray(ArrayList<StatisticsItem> items) {
    StringBuffer buf = new StringBuffer();
    buf.append('[');
    for (StatisticsItem item : items) {
      StringBuffer itemBuf = new StringBuffer();
      itemBuf.append('{');
      // time
      itemBuf.append('\"');
      itemBuf.append("time");
      itemBuf.append('\"');
      itemBuf.append(':');
      itemBuf.append(item.getTime());
      itemBuf.append(',');
      // identifier
      itemBuf.append('\"');
      itemBuf.append("identifier");
      itemBuf.append('\"');
      itemBuf.append(':');
      itemBuf.append('\"');
      itemBuf.append(item.getIdentifier());
      itemBuf.append('\"');
      itemBuf.append(',');
      // sample
      itemBuf.append('\"');
      itemBuf.append("sample");
      itemBuf.append('\"');
      itemBuf.append(':');
      itemBuf.append(item.getSample());
      itemBuf.append(',');
      // value
      itemBuf.append('\"');
      itemBuf.append("value");
      itemBuf.append('\"');
      itemBuf.append(':');
      itemBuf.append(item.getValue());
      itemBuf.append(',');
      // extra1
      if (item.getExtra1() != null) {
        itemBuf.append('\"');
        itemBuf.append("extra1");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append('\"');
        itemBuf.append(escapeJson(item.getExtra1()));
        itemBuf.append('\"');
        itemBuf.append(',');
      }
      // extra2
      if (item.getExtra2() != null) {
        itemBuf.append('\"');
        itemBuf.append("extra2");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append('\"');
        itemBuf.append(escapeJson(item.getExtra2()));
        itemBuf.append('\"');
        itemBuf.append(',');

      }
      // extra3
      if (item.getExtra3() != null) {
        itemBuf.append('\"');
        itemBuf.append("extra3");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append('\"');
        itemBuf.append(escapeJson(item.getExtra3()));
        itemBuf.append('\"');
        itemBuf.append(',');

      }
      // extra4
      if (item.getExtra4() != null) {
        itemBuf.append('\"');
        itemBuf.append("extra4");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append('\"');
        itemBuf.append(escapeJson(item.getExtra4()));
        itemBuf.append('\"');
        itemBuf.append(',');
      }
      // extra5
      if (item.getExtra5() != null) {
        itemBuf.append('\"');
        itemBuf.append("extra5");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append('\"');
        itemBuf.append(escapeJson(item.getExtra5()));
        itemBuf.append('\"');
        itemBuf.append(',');
      }
      // expand
      if (item.getExpand() != null) {
        itemBuf.append('\"');
        itemBuf.append("expand");
        itemBuf.append('\"');
        itemBuf.append(':');
        itemBuf.append('\"');
        itemBuf.append(item.getExpand());
        itemBuf.append('\"');
        itemBuf.append(',');
      }
      itemBuf.deleteCharAt(itemBuf.length() - 1);
      itemBuf.append('}');
      buf.append(itemBuf).append(',');
    }
    buf.deleteCharAt(buf.length() - 1);
    buf.append(']');
    return buf.toString();
  }
  
  /**
   * Backslashes are doubled before quotes are escaped. In the other order, the backslash added
   * before each quote would be doubled too. Example: a"b becomes a\"b.
   */
  private static String escapeJson(Object value) {
    return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
  }

  /**
   * Atomic check-and-set under the class lock. Only the caller that finds the flag clear gets true
   * and sets it, so two loops can't both start a send.
   */
  private static synchronized boolean tryStartUpload() {
    if (isUploading) {
      return false;
    }
    isUploading = true;
    return true;
  }

  /**
   * Milliseconds since the epoch, logged on each call.
   */
  public static Long currentTimeStamp(){
    Long tStamp = System.currentTimeMillis();
    Log.v("Statistics","System Time is "+tStamp);
    return tStamp;
  }

  /**
   * Builds a PHOTO_PUB item through the enum's builder, stamped now and with extra1 set, then
   * commits it.
   */
  public static void logPhotoPublish(String extra1) {
    StatisticsLog.PHOTO_PUB.log().setExtra1(extra1).commit();
  }
  /**
   * Returns the DAO's isEmpty result, so true means the table holds no rows. It returns false when
   * the DAO can't be obtained.
   */
  public static boolean hasStoredData(){
    StatisticsDAO dao;
    try {
      dao = (StatisticsDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.STATISTICS);
    } catch (NotFoundDAOException e) {
      dao = null;
      e.printStackTrace();
    }
    boolean dataIsAllUploaded = false;
    if (dao != null) {
      dataIsAllUploaded = dao.isEmpty(EstateApplication.getContext());
    }
    return dataIsAllUploaded;
  }
  

  /**
   * Builds the item directly, without logMark, and passes it to recordItem, so the usual routing
   * and batching apply.
   */
  @Deprecated
  public static void insertProfileLog(String userId) {
    Long timeStamp = currentTimeStamp();
    recordItem(new StatisticsItem.Builder(timeStamp, StatisticsLog.PROFILE.key)
        .setSample(1).setExtra1(userId).build());
  }

  @Deprecated
  public static void insertVoipReceiveLog(String fromId) {
    Long timeStamp = currentTimeStamp();
    recordItem(new StatisticsItem.Builder(timeStamp,
        StatisticsLog.VOIP_RECEIVE.key).setExtra1(fromId).build());
  }

  @Deprecated
  public static void insertVoipSendLog(String toId) {
    Long timeStamp = currentTimeStamp();
    recordItem(new StatisticsItem.Builder(timeStamp,
        StatisticsLog.VOIP_SEND.key).setExtra1(toId).build());
  }

  /**
   * Sends stored rows one batch at a time for as long as hasStoredData returns false. It runs on
   * the caller's thread, and recordItem always calls it from a new thread.
   */
  public static void uploadAllStored() {
    Log.v("Statistics", "Start Upload2");
    INetResponse response = new INetResponse() {

      @Override
      public void handleResult(INetRequest request, JsonValue jsonValue) {
        // The flag is reset under the class lock so that tryStartUpload sees it consistently. The
        // flag is released for any reply, but only result 1 clears the cache, so any other reply
        // leads to the same batch being resent.
        synchronized (StatisticsManager.class) {
          isUploading = false;
          if (jsonValue instanceof JsonObject) {
            JsonObject resJson = (JsonObject) jsonValue;
            int result = (int) resJson.getNum("result");
            if(result==1){
              Log.v("Statistics", "Upload success");
              clearUploadCache();
            }
          }
        }
      }
    };
    String uploadJson;
    Log.v("Statistics", "Start Upload3");
    // Each pass either sends one batch or, while a request is in flight, sleeps 2 seconds. Since
    // only the callback frees the flag, at most one batch goes out per reply.
    while (!hasStoredData()) {

      if (tryStartUpload()) {
        uploadJson = buildUploadJsonFromCache();
        Log.v("Statistics", "Final Upload Data" + uploadJson);
        ServiceProvider.uploadStatistics(uploadJson, response);
      } else {
        try {
          Log.v("Statistics", "isUploading..wait 2s");
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

    }
    
  }
  
  /**
   * Same polling loop as uploadAllStored, over recallQueue, ending once the queue is empty. The
   * sent items are removed only when the server answers result 1.
   */
  public static void uploadRecallQueue(){
    Log.v("Statistics", "Start Upload immediately");
    // One-element array, so the anonymous callback can read the queue size recorded at send time.
    final int[] sentCount = new int[1];
    INetResponse response = new INetResponse() {

      @Override
      public void handleResult(INetRequest request, JsonValue jsonValue) {
        synchronized (StatisticsManager.class) {
          isUploading = false;
          if (jsonValue instanceof JsonObject) {
            JsonObject resJson = (JsonObject) jsonValue;
            int result = (int) resJson.getNum("result");
            if(result==1){
              Log.v("Statistics", "Upload success");
              // Removes just the sent prefix, so items that recordItem added after the snapshot
              // stay. Example: 11 sent and 2 added meanwhile leaves 2.
              recallQueue.subList(0, sentCount[0]).clear();
            }
          }
        }
      }
    };
    String uploadJson;
    // The loop ends only after replies with result 1 have emptied the queue. Until then it sends
    // the whole current queue each time the flag is free.
    while (recallQueue.size()>0) {
      
      if (tryStartUpload()) {
        synchronized (StatisticsManager.class) {
          // The count and the JSON are taken under the same lock recordItem holds, so the count
          // always matches the items serialized.
          sentCount[0] = recallQueue.size();
          uploadJson = toJsonArray(recallQueue);
        }
        Log.v("Statistics", "Final Upload Data" + uploadJson);
        ServiceProvider.uploadStatistics(uploadJson, response);
      } else {
        try {
          Log.v("Statistics", "isUploading..wait 2s");
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

    }
    
  }
  
  
  
}
