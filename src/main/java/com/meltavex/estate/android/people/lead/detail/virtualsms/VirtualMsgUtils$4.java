package com.meltavex.estate.android.people.lead.detail.virtualsms;

import com.meltavex.estate.android.people.lead.detail.model.VirtualMsgChatInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

class VirtualMsgUtils$4 extends INetResponse {
    VirtualMsgUtils virtualMsgUtils;
    VirtualMsgUtils.CallBack callBack;
    /**
     * 拉取首页会话界面主要信息的请求结果回调
     */
    @Override
    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
        // Reported before parsing, so onFinish(1) always precedes onLeadLoaded or onError(1).
        if(null != callBack){
            callBack.onFinish(1);
        }
        // A non-object response, an error flag or a missing data object all fall through to
        // onError(1).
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
                    // A missing or empty array leaves an empty list, never null. Each entry is
                    // taken through toString().
                    if(null != phoneNumberArr && phoneNumberArr.size() > 0){
                        for(int i = 0; i < phoneNumberArr.size(); i++){
                            phoneNumbers.add(phoneNumberArr.get(i).toString());
                        }
                    }
                    long interlocutorId = innerData.getNum("leadUserId");
                    List<VirtualMsgChatInfo> insertChatInfos = VirtualMsgChatInfo.fromJsonArray(vsmsArr, interlocutorId);
                    // Replaces rather than appends, so newer first-page data can clear the lead's
                    // stored records. The write runs on its own thread, so onLeadLoaded may fire
                    // before rows are stored.
                    virtualMsgUtils.replaceVirtualMessages(insertChatInfos);
                    if(null != callBack){
                        callBack.onLeadLoaded(hasMore, leadName, phoneNumbers);
                    }
                    return;
                }
            }
        }
        if(null != callBack){
            callBack.onError(1);
        }
    }
}
