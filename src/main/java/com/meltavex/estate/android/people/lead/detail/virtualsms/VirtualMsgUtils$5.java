package com.meltavex.estate.android.people.lead.detail.virtualsms;

import com.meltavex.estate.android.people.lead.detail.model.VirtualMsgChatInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

class VirtualMsgUtils$5 extends INetResponse {
    VirtualMsgUtils virtualMsgUtils;
    VirtualMsgUtils.CallBack callBack;
    /**
     * 历史会话记录拉取
     */
    @Override
    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
        // onFinish(2) always precedes onMoreLoaded or onError(2).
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
                    // History pages are only appended and never clear stored records. The write is
                    // asynchronous, so onMoreLoaded may arrive first.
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
