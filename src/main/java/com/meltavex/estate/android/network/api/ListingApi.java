/*
 * Looks up open-house listing suggestions for an address and fetches a listing's list of picture
 * strings, each as an APIResult Single.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.SuggestListingInfo;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ListingApi {
    /**
     * The address is encoded into a path segment, and the fittingStatus list is serialized as the
     * request body by the configured converter.
     */
    @POST("api/lead/openhouse/listing/{streetAddress}/{siteId}")
    Single<APIResult<List<SuggestListingInfo>>> getSuggestInfoByAddress(@Path("streetAddress") String address, @Path("siteId") long siteId, @Body List<Long> fittingStatus);

    @FormUrlEncoded
    @POST("api/lead/openhouse/listing-pictures")
    Single<APIResult<List<String>>> getListingPictures(@Field("listingId") long listingId);
}
