/*
 * Declares a single Retrofit POST, with no parameters, that fetches an AWS auth token as an
 * APIResult-wrapped Single.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.AWSAuthToken;

import io.reactivex.Single;

import retrofit2.http.POST;

public interface AwsApi {

    @POST("api/user/v1/aws/token/app")
    Single<APIResult<AWSAuthToken>> getAWSAuthToken();

}
