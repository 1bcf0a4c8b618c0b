/*
 * Manages smart plans on a lead: listing, pausing, restarting, deleting, reading a plan's steps
 * and applying several plans at once. Paths mix crm/ and api/smart-plan-server/ prefixes, all
 * relative to the base URL.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.SmartPlanInfo;
import com.meltavex.estate.android.network.entity.SmartPlanPack;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SmartPlanApi {

    @FormUrlEncoded
    @POST("crm/smartplan/application/list")
    Single<APIResult<List<SmartPlanInfo>>> getLeadSmartPlan(@Field("leadId") long leadId);

    /**
     * pauseWay travels as an int form field alongside applicationId and operatorId.
     */
    @FormUrlEncoded
    @POST("api/smart-plan-server/smartplan/application/pause")
    Single<APIResult<Object>> pauseLeadSmartPlan(@Field("applicationId")long applicationId,
                                         @Field("operatorId")long operatorId,
                                         @Field("pauseWay")int pauseWay);

    /**
     * applicationId goes in the path here, whereas pause and delete send it as a form field.
     */
    @FormUrlEncoded
    @POST("api/smart-plan-server/smartplan/application/{applicationId}/restart")
    Single<APIResult<Object>> resumeLeadSmartPlan(@Path("applicationId")long applicationId,
                                         @Field("operatorId")long operatorId);

    @FormUrlEncoded
    @POST("crm/smartplan/application/delete")
    Single<APIResult<Object>> deleteLeadSmartPlan(@Field("applicationId")long applicationId);

    @POST("api/smart-plan-server/smartplan/{smartplanId}/app/detail")
    Single<APIResult<SmartPlanPack>> getSmartPlanStepList(@Path("smartplanId") long smartplanId, @Query("operatorId") long operatorId);

    /**
     * planIdList is one String form field, not a repeated one.
     */
    @FormUrlEncoded
    @POST("crm/smartplan/application/applyMultiPlan")
    Single<APIResult<Object>> applyMultiSmartPlan(@Field("leadId")long leadId, @Field("planIdList")String planIdList);

}
