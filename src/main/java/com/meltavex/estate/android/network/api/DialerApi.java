package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.CallListDialerInfo;
import com.meltavex.estate.android.network.entity.DialerInfoEntity;
import com.meltavex.estate.android.network.entity.DialerPackageLevel;
import com.meltavex.estate.android.network.entity.GroupCreateInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadDialerCallResult;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Paths with a leading slash resolve from the host root; the others resolve relative to the base
 * URL.
 */
public interface DialerApi {
    /**
     * The leading slash drops any path prefix of the base URL, unlike the relative dialer paths
     * below.
     */
    @GET("/api/dialer-server/app/dialer-info")
    Single<APIResult<DialerInfoEntity>> getDialerInfo();

    /**
     * Retrieves the call list dialer information.
     *
     * @return A Single emitting the API result containing the call list dialer information.
     */
    @POST("dialer/callList/getDialerInfo")
    Single<APIResult<CallListDialerInfo>> getCallListDialerInfo();

    /**
     * Sets the availability status for call list on the dialer.
     *
     * @param isAvailable The availability status to set.
     *                    - `true`: Sets the status to available.
     *                    - `false`: Sets the status to not available.
     * @return A Single emitting the API result of the set operation.
     */
    @FormUrlEncoded
    @POST("dialer/callList/setAvailableStatus")
    Single<APIResult<Object>> setCallListAvailable(@Field("isAvailable") boolean isAvailable);

    /**
     * This path is relative under api/dialer-server, unlike getDialerInfo, which is rooted at the
     * host.
     */
    @POST("api/dialer-server/dialerInfo")
    Single<APIResult<DialerPackageLevel>> getDialerPackageLevel();

    /**
     * Create a chat group.
     *
     * @param leadIds members leadIds.
     */
    @FormUrlEncoded
    @POST("api/dialer-server/chatgroup/create")
    Single<APIResult<GroupCreateInfo>> createGroup(@Field("leadIds") String leadIds);

    /**
     * Add group memebers.
     *
     * @param groupId  group id.
     * @param leadIds  members leadIds.
     */
    @FormUrlEncoded
    @POST("api/dialer-server/chatgroup/add")
    Single<APIResult<Object>> addGroupMember(@Field("groupId") long groupId, @Field("leadIds") String leadIds);

    /**
     * Remove group memberes.
     *
     * @param groupId  group id.
     * @param leadIds  members leadIds.
     */
    @FormUrlEncoded
    @POST("api/dialer-server/chatgroup/remove")
    Single<APIResult<Object>> removeGroupMember(@Field("groupId") long groupId, @Field("leadIds") String leadIds);

    /**
     * callId fills the callRecordId segment; it is a primitive long, so it can never be null.
     */
    @POST("api/dialer-server/callrecord/callresult/{callRecordId}")
    Single<APIResult<LeadDialerCallResult>> getCallResult(@Path("callRecordId") long callId);
    
}
