/*
 * Serializable model of one transaction, filled from JSON in two independent steps: parseInfo sets
 * the id, name, cover URL, creator and creation time, and parseTransactionTasksInfo rebuilds
 * taskList with one TaskInfo per array element.
 */
package com.meltavex.estate.android.transaction;

import com.meltavex.estate.android.transaction.task.TaskInfo;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionInfo implements Serializable {
    public long id;
    public String name;
    public String coverUrl;
    public long creatorId;
    public String creatorFirstName;
    public String creatorLastName;
    public long createTime;
    public List<TaskInfo> taskList = new ArrayList<TaskInfo>();

    public void parseInfo(JsonObject obj) {
        // A null object leaves every field unchanged.
        if (obj == null) {
            return;
        }
        id = obj.getNum("id");
        name = obj.getString("name");
        coverUrl = obj.getString("coverUrl");
        creatorId = obj.getNum("creatorId");
        creatorFirstName = obj.getString("creatorFirstName");
        creatorLastName = obj.getString("creatorLastName");
        createTime = obj.getNum("createTime");
    }

    /**
     * A null array leaves taskList as it was; otherwise the list is cleared and refilled, and each
     * element must be a JsonObject to be copied into the array.
     */
    public void parseTransactionTasksInfo(JsonArray array) {
        if (array == null) {
            return;
        }
        int len = array.size();
        JsonObject[] objs = new JsonObject[len];
        array.copyInto(objs);
        taskList.clear();
        for (int i = 0; i < objs.length; i++) {
            JsonObject tranTask = objs[i];
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.parseInfo(tranTask);
            taskList.add(taskInfo);
        }
    }

}
