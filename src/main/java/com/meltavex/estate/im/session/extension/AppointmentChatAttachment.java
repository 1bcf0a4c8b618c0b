/*
 * Carries an appointment reminder's fields inside a custom chat message attachment. packData
 * writes the fields to a flat JSON object, and parseData reads the same keys back.
 * CustomAttachment wraps packData's result with the message type, and CustomAttachParser builds
 * this class when that type is REMINDER_APPOINTMENT.
 */
package com.meltavex.estate.im.session.extension;

import com.meltavex.estate.utils.json.JsonObject;

/**
 * 日程
 *
 */
public class AppointmentChatAttachment extends CustomAttachment {

    /**
     * 日程id
     */
    public long id;

    /**
     * 创建人id
     */
    public long createrId;

    /**
     * 客户id
     */
    public long leadId;

    /**
     * 地址
     */
    public String address;

    /**
     * 描述
     */
    public String descr;

    /**
     * 截止日期时间戳
     */
    public long deadline;

    /**
     * 日程类型
     */
    public int apptType;

    /**
     * 是否完成
     */
    public boolean finishFlag;

    /**
     * 创建时间戳
     */
    public long createTime;

    /**
     * 客户名称
     */
    public String leadName;

    public String agentName;

    /**
     * The type comes from the caller. CustomAttachParser passes REMINDER_APPOINTMENT, and toJson
     * later writes this value as the envelope type.
     */
    public AppointmentChatAttachment(int typ) {
        super(typ);
    }

    @Override
    public JsonObject packData() {
        JsonObject json = new JsonObject();
        json.put("id", id);
        json.put("createrId", createrId);
        json.put("leadId", leadId);
        json.put("address", address);
        json.put("descr", descr);
        json.put("deadline", deadline);
        // apptType is stored under the key "type". This key sits inside the data object, apart
        // from the envelope's own "type", and parseData reads it back from the same key.
        json.put("type", apptType);
        json.put("finishFlag", finishFlag);
        json.put("createTime", createTime);
        json.put("leadName", leadName);
        json.put("agentName", agentName);
        return json;
    }

    @Override
    public void parseData(JsonObject data) {
        this.id = data.getNum("id");
        this.createrId = data.getNum("createrId");
        this.leadId = data.getNum("leadId");
        this.address = data.getString("address");
        this.descr = data.getString("descr");
        this.deadline = data.getNum("deadline");
        this.apptType = (int) data.getNum("type");
        this.finishFlag = data.getBool("finishFlag");
        this.createTime = data.getNum("createTime");
        this.leadName = data.getString("leadName");
        this.agentName = data.getString("agentName");
    }
}
