/*
 * Holds one static callback and forwards each customer push response to it with code 1;
 * setCallback must run before notifyCustomerPush.
 */
package com.meltavex.estate.im.customerPush;

import com.meltavex.estate.utils.json.JsonObject;

public class CustomerPushAction {
    static AfterGetCustomerPush callback;

    public static void notifyCustomerPush(JsonObject response){
        callback.onCustomerPushResult(1, response);
    }

    public static void setCallback(AfterGetCustomerPush callback1){
        callback = callback1;
    }
}
