/*
 * Fetches a user's site details by GET, with userId in the path and no APIResult wrapper.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.entity.SiteInfo;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SiteApi {

    @GET("site-api/site-detail/{userId}")
    Single<SiteInfo> getUserSiteInfo(@Path("userId") long userId);


}
