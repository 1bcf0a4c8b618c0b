/*
 * Registers and removes the device's FCM token and acknowledges received messages, through
 * form-encoded POSTs whose results carry no typed payload.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FcmApi {

    @FormUrlEncoded
    @POST("api/fcm/tokens")
    Single<APIResult<Object>> registerFCMToken(@Field("token") String fcmToken);

    @FormUrlEncoded
    @POST("api/fcm/tokens/delete")
    Single<APIResult<Object>> unRegisterFCMToken(@Field("token") String fcmToken);

    /**
     * The body argument is sent as the additionalInfo form field, not as a request body.
     */
    @FormUrlEncoded
    @POST("api/fcm/messages/received")
    Single<APIResult<Object>> sendMessageReceipt(@Field("messageId") String messageId,
            @Field("additionalInfo") String body);
}
