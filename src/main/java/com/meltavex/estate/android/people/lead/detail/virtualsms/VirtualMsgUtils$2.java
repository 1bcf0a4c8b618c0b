package com.meltavex.estate.android.people.lead.detail.virtualsms;

import com.meltavex.estate.android.people.lead.detail.model.VirtualMsgChatInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * Send response handler. onFinish(0) always runs first, then onSuccess with the response object or
 * onFailure with this handler's chatInfo. A null callBack makes it do nothing.
 */
class VirtualMsgUtils$2 extends INetResponse {
    VirtualMsgUtils.CallBack callBack;
    VirtualMsgChatInfo chatInfo;

    /**
     * INetResponse 远程请求响应结果
     * @param iNetRequest
     * @param jsonValue
     */
    @Override
    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
        if(null != callBack){
            callBack.onFinish(0);
        }
        if(Methods.noError(jsonValue)){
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
}
