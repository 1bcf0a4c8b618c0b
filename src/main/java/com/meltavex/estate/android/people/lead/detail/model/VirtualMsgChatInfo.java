/*
 * Represents one message of a chat with a lead, built from JSON. fromJsonArray turns each array
 * element into an instance through the JSON constructor, and it stamps every instance with the
 * same leadUserId passed in. A null or empty array gives an empty list.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class VirtualMsgChatInfo {

    public long id;
    public long roomId;
    public long toUserId;
    public String toUserName = "";
    public long fromUserId;
    public String fromUserName = "";
    public String smsContent = "";
    public long createTime;
    /**
     * The JSON constructor always sets this to 0 and never reads it from the object.
     */
    public int sendStatus = 0;
    public String localId;
    public long leadUserId;//聊天记录的Leaduserid

    public VirtualMsgChatInfo() {

    }

    public static List<VirtualMsgChatInfo> fromJsonArray(JsonArray jsonArray, long leadUserId) {
        List<VirtualMsgChatInfo> result = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject json = (JsonObject) jsonArray.get(i);
                VirtualMsgChatInfo info = new VirtualMsgChatInfo(json, leadUserId);
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "VirtualMsgChatInfo{" +
                "id=" + id +
                ", roomId=" + roomId +
                ", toUserId=" + toUserId +
                ", toUserName='" + toUserName + '\'' +
                ", fromUserId=" + fromUserId +
                ", fromUserName='" + fromUserName + '\'' +
                ", smsContent='" + smsContent + '\'' +
                ", createTime=" + createTime +
                ", sendStatus=" + sendStatus +
                ", local_id='" + localId + '\'' +
                ", leadUserId=" + leadUserId +
                '}';
    }

    /**
     * Only id, roomId, toUserId, fromUserId, smsContent and createTime come from the JSON. With a
     * null object, every field keeps its default, leadUserId included, since that assignment is
     * inside the null check.
     */
    public VirtualMsgChatInfo(JsonObject object, long leadUserId) {
        if (object != null) {
            this.id = object.getNum("id");
            this.roomId = object.getNum("roomId");
            this.toUserId = object.getNum("toUserId");
            this.fromUserId = object.getNum("fromUserId");
            this.smsContent = object.getString("smsContent");
            this.createTime = object.getNum("createTime");
            this.sendStatus = 0;
            this.leadUserId = leadUserId;
        }
    }
}
