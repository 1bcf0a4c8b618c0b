/*
 * Callback that receives a result code and a JSON customer push response.
 */
package com.meltavex.estate.im.customerPush;

import com.meltavex.estate.utils.json.JsonObject;

public interface AfterGetCustomerPush {
    public void onCustomerPushResult(int code, JsonObject response);
}
