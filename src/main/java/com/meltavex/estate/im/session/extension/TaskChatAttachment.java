/*
 * Holds a to-do task reminder sent as a chat attachment: ids of the task, client, creator and
 * assignees, plus the content, dates and status flags. packData writes each field to a flat JSON
 * object, and parseData reads the same keys back. When reading, numeric fields pass 0L as getNum's
 * fallback, and text fields become an empty string when their key is absent. CustomAttachParser
 * creates this class for REMINDER_TASK.
 */
package com.meltavex.estate.im.session.extension;

import com.meltavex.estate.utils.json.JsonObject;

/**
 * 待办任务消息附件
 *
 */
public class TaskChatAttachment extends CustomAttachment {

    private static final String TAG = "TaskChatAttachment";

    /**
     * 任务id
     */
    public long id;
    /**
     * 客户id
     */
    public long leadId;

    /**
     * 创建人id
     */
    public long createrId;

    /**
     * 任务内容
     */
    public String content;

    /**
     * 客户名称
     */
    public String leadName;

    /**
     * 方式
     */
    public int way;

    /**
     * 截止日期时间戳
     */
    public long deadLine;

    /**
     * 完成任务时间戳
     */
    public long finishTime;

    /**
     * 创建时间戳
     */
    public long createTime;

    /**
     * 是否完成
     */
    public boolean finishFlag;

    /**
     * 是否发送邮件
     */
    public boolean emailFlag;

    /**
     * 邮件模版id
     */
    public long emailTemplateId;

    /**
     * 是否过期
     */
    public boolean overdueFlag;

    /**
     * 任务模版id
     */
    public long templateId;
    /**
     * 是否最新的任务
     */
    public boolean newFlag;

    /**
     * 执行者id，受托人id
     */
    public long executorId;

    /**
     * 绑定客户的受托人id
     */
    public long leadUserId;

    public String agentName;
    /**
     * 提醒任务id
     */
    public long templateTaskId;

    /**
     * 截止日期设置标记
     */
    public boolean deadlineSet;

    /**
     * 最后更新时间戳
     */
    public long lastUpdate;


    /**
     * The type is supplied by the caller. CustomAttachParser passes REMINDER_TASK.
     */
    public TaskChatAttachment(int type) {
        super(type);
    }

    @Override
    public JsonObject packData() {
        JsonObject data = new JsonObject();
        data.put("id", id);
        data.put("leadId", leadId);
        data.put("createrId", createrId);
        data.put("content", content);
        data.put("leadName", leadName);
        data.put("way", way);
        // The field deadLine is written under the lowercase key "deadline", which parseData reads
        // back.
        data.put("deadline", deadLine);
        data.put("finishTime", finishTime);
        data.put("createTime", createTime);
        data.put("finishFlag", finishFlag);
        data.put("emailFlag", emailFlag);
        data.put("emailTemplateId", emailTemplateId);
        data.put("overdueFlag", overdueFlag);
        data.put("templateId", templateId);
        data.put("newFlag", newFlag);
        data.put("executorId", executorId);
        data.put("leadUserId", leadUserId);
        data.put("agentName", agentName);
        data.put("templateTaskId", templateTaskId);
        data.put("deadlineSet", deadlineSet);
        data.put("lastUpdate", lastUpdate);
        return data;
    }

    @Override
    public void parseData(JsonObject data) {
        // fromJson already skips null data. This check also covers a direct call with null, which
        // then leaves every field unchanged.
        if (data != null) {
            // Numeric reads pass 0L as getNum's fallback value, unlike the one-argument reads in
            // the other attachments.
            this.id = data.getNum("id", 0L);
            this.leadId = data.getNum("leadId", 0L);
            this.createrId = data.getNum("createrId", 0L);
            // Text fields check containsKey first, so a message without "content" gives "" rather
            // than the result of getString on a missing key.
            this.content = data.containsKey("content") ? data.getString("content") : "";
            this.leadName = data.containsKey("leadName") ? data.getString("leadName") : "";
            // way is narrowed from the long read to int.
            this.way = (int) data.getNum("way", 0L);
            this.deadLine = data.getNum("deadline", 0L);
            this.finishTime = data.getNum("finishTime", 0L);
            this.createTime = data.getNum("createTime", 0L);
            // Flags are read with getBool and no fallback, unlike the numeric and text fields.
            this.finishFlag = data.getBool("finishFlag");
            this.emailFlag = data.getBool("emailFlag");
            this.emailTemplateId = data.getNum("emailTemplateId", 0L);
            this.overdueFlag = data.getBool("overdueFlag");
            this.templateId = data.getNum("templateId", 0L);
            this.newFlag = data.getBool("newFlag");
            this.executorId = data.getNum("executorId", 0L);
            this.leadUserId = data.getNum("leadUserId", 0L);
            // agentName follows the same containsKey rule as content and leadName.
            this.agentName = data.containsKey("agentName") ? data.getString("agentName") : "";
            this.templateTaskId = data.getNum("templateTaskId", 0L);
            this.deadlineSet = data.getBool("deadlineSet");
            this.lastUpdate = data.getNum("lastUpdate", 0L);
        }
    }
}
