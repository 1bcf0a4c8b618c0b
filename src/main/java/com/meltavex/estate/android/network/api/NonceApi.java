/*
 * Fetches a nonce string from the server with a parameterless GET.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface NonceApi {
    @GET("api/nonce/random/standard")
    Single<APIResult<String>> getNonce();
}
