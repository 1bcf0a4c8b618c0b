/*
 * Fetches a user's payment address by GET with userId as a query parameter; the result is not
 * wrapped in APIResult.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.entity.PaymentAddressInfo;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PaymentApi {

    @GET("payment-api/client/address")
    Single<PaymentAddressInfo> getUserPaymentAddressInfo(@Query("userId") long userId);


}
