/*
 * Fetches referral share info with a parameterless GET, wrapped in APIResult.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.ReferalShareInfo;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface ReferApi {

    @GET("api/user-web/referral")
    Single<APIResult<ReferalShareInfo>> getReferralShareUrl();

}
