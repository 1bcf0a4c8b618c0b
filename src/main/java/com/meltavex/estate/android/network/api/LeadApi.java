/*
 * Wraps lead endpoints as Retrofit calls: assignee roles, AI assistant state for leads and
 * visitors, agents who can see a lead, lead properties, duplicate checks and merging, and messages
 * to visitors. Each method returns a Single that sends its request when subscribed and emits one
 * APIResult. Form-encoded methods send their parameters as text fields, while path parameters fill
 * the URL template.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.AiAssistantInfo;
import com.meltavex.estate.android.network.entity.AssignedRole;
import com.meltavex.estate.android.network.entity.LeadPropertyTypes;
import com.meltavex.estate.android.network.entity.MergingLeadInfo;
import com.meltavex.estate.android.network.entity.PropertyInfos;
import com.meltavex.estate.android.network.entity.SimilarLead;
import com.meltavex.estate.android.people.lead.detail.model.AtUserInfo;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LeadApi {
    @POST("api/lead/assigneeRole/list")
    Single<APIResult<List<AssignedRole>>> getAssignedRoles();

    /**
     * The leadId fills the {leadId} segment, so the request declares no body fields.
     */
    @POST("api/chatbot/AI/assistant/lead/{leadId}")
    Single<APIResult<AiAssistantInfo>> getLeadAiAssistantInfo(@Path("leadId") long leadId);

    @POST("api/chatbot/visit/accId")
    Single<APIResult<AiAssistantInfo>> getVisitorAiAssistantInfoByAccId(@Query("accId") String accId);

    @POST("api/lead/AI/assistant/lead/{leadId}/pause")
    Single<APIResult<Object>> muteAiToLead(@Path("leadId") long leadId);

    /**
     * Visitors are muted by visitId in a form field, whereas muteAiToLead puts the lead id in the
     * path.
     */
    @FormUrlEncoded
    @POST("api/lead/visit/mute")
    Single<APIResult<Object>> muteAiToVisitor(@Field("visitId") long visitId);

    @FormUrlEncoded
    @POST("api/lead/getUserListWithAccessTheLead")
    Single<APIResult<List<AtUserInfo>>> getAtAgentList(@Field("leadId") long leadId);

    /**
     * The path takes the leadUserId, which is a separate value from the leadId that
     * createLeadProperty also sends.
     */
    @POST("api/lead/lead/{leadUserId}/leadProperty")
    Single<APIResult<PropertyInfos>> getLeadProperties(@Path("leadUserId") long leadUserId);

    /**
     * Numeric fields are sent as String.valueOf text, so bathRooms 2.5 becomes "2.5" and price
     * 350000 becomes "350000"; a null String argument leaves its field out of the form.
     */
    @FormUrlEncoded
    @POST("api/lead/leadProperty/app")
    Single<APIResult<Object>> createLeadProperty(@Field("leadId") long leadId,
                                         @Field("leadUserId") long leadUserId,
                                         @Field("state") String state,
                                         @Field("country") String country,
                                         @Field("city") String city,
                                         @Field("zipcode") String zipcode,
                                         @Field("streetAddress") String streetAddress,
                                         @Field("label") String label,
                                         @Field("propertyType") String propertyType,
                                         @Field("bedRooms") int bedRooms,
                                         @Field("bathRooms") double bathRooms,
                                         @Field("price") long price,
                                         @Field("squareFeet") long squareFeet,
                                         @Field("lotSize") double lotSize,
                                         @Field("note") String note,
                                         @Field("operatorId")long operatorId);

    /**
     * propertyId in the path picks the property to change; unlike create, this also sends
     * listingId, listingStatus and mailAddress, the last as "true" or "false".
     */
    @FormUrlEncoded
    @POST("api/lead/leadProperty/app/{propertyId}")
    Single<APIResult<Object>> updateLeadProperty(@Path("propertyId") long propertyId, @Field("leadId") long leadId, @Field("leadUserId") long leadUserId,
                                         @Field("state") String state,
                                         @Field("country") String country,
                                         @Field("city") String city,
                                         @Field("zipcode") String zipcode,
                                         @Field("streetAddress") String streetAddress,
                                         @Field("label") String label,
                                         @Field("propertyType") String propertyType,
                                         @Field("bedRooms") int bedRooms,
                                         @Field("bathRooms") double bathRooms,
                                         @Field("price") long price,
                                         @Field("squareFeet") long squareFeet,
                                         @Field("lotSize") double lotSize,
                                         @Field("note") String note,
                                         @Field("listingId") String listingId,
                                         @Field("listingStatus") String listingStatus,
                                         @Field("mailAddress") boolean mailAddress,
                                         @Field("operatorId")long operatorId);

    /**
     * Deletion uses a POST with only the path id; no form body is declared.
     */
    @POST("api/lead/leadProperty/{propertyId}")
    Single<APIResult<Object>> deleteLeadProperty(@Path("propertyId") long propertyId);

    /**
     * This path, unlike most here, lacks the api/ prefix; being relative, it still resolves
     * against the configured base URL.
     */
    @POST("lead/request/listProperty")
    Single<APIResult<LeadPropertyTypes>> getLeadPropertyTypes();

    /**
     * mergeMode goes as an int form field beside the primary and secondary lead ids.
     */
    @FormUrlEncoded
    @POST("api/lead/merge/doMerge")
    Single<APIResult<Object>> mergeLead(@Field("mergeMode") int mergeMode, @Field("primaryLeadId") long primaryLeadId, @Field("secondaryLeadId") long secondaryLeadId);

    @FormUrlEncoded
    @POST("api/lead/checkSimilarLead")
    Single<APIResult<SimilarLead>> checkSimilarLead(@Field("leadId")long leadId);

    /**
     * Both ids fill path segments in the order leadId then offLeadId, so swapping the arguments
     * changes the URL.
     */
    @POST("api/lead/similar-relation/{leadId}/{offLeadId}")
    Single<APIResult<Object>> ignoreMerge(@Path("leadId") long leadId, @Path("offLeadId") long offLeadId);

    /**
     * canMerge and queryMergingLeadById take the lead id as a String, sent in a field named id.
     */
    @FormUrlEncoded
    @POST("api/lead/merge/canMerge")
    Single<APIResult<Object>> canMerge(@Field("id")String leadID);

    @FormUrlEncoded
    @POST("api/lead/merge/queryLeadById")
    Single<APIResult<List<MergingLeadInfo>>> queryMergingLeadById(@Field("id")String leadId);

    /**
     * fromId and toId are longs; the content text is form-encoded, so spaces and symbols are
     * escaped.
     */
    @FormUrlEncoded
    @POST("api/lead/visit/chat/lead/forapp")
    Single<APIResult<Object>> sendCloudMsgToVisitor(@Field("fromId") long fromId,
                                            @Field("toId") long toId, @Field("content") String content);
}
