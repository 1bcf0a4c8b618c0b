/*
 * Reads notification data: paged lists, aggregated overviews, unread counts per instance and type,
 * whether FCM is active, and opportunity push settings. Each call returns a Single emitting one
 * APIResult.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.FcmActive;
import com.meltavex.estate.android.network.entity.NotificationList;
import com.meltavex.estate.android.network.entity.NotificationOverview;
import com.meltavex.estate.android.network.entity.NotificationUnReadCount;
import com.meltavex.estate.android.network.entity.UnreadNumberList;
import com.meltavex.estate.android.setting.notification.OpportunitySettingsModel;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface NotificationApi {

    /**
     * Paging uses pageSize, the isForward flag sent as an int, and currentIndexId, all as form
     * fields next to userId and type.
     */
    @FormUrlEncoded
    @POST("notification/list")
    Single<APIResult<NotificationList>> getNotificationListWithPage(@Field("userId") long userId,
                                                                    @Field("type") String type,
                                                                    @Field("pageSize") int pageSize,
                                                                    @Field("isForward") int isForward,
                                                                    @Field("currentIndexId") long currentIndexId);


    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL; type fills the URL instead of a field.
     */
    @FormUrlEncoded
    @POST("/notification/list/{type}")
    Single<APIResult<NotificationList>> getNotificationListByTypeWithPage(@Path("type") String type,
                                                                    @Field("pageSize") int pageSize,
                                                                    @Field("isForward") int isForward,
                                                                    @Field("currentIndexId") long currentIndexId);

    /**
     * titleList is sent as one String form field, not a repeated field.
     */
    @FormUrlEncoded
    @POST("notification/list/aggregation")
    Single<APIResult<NotificationOverview>> getNotificationOverview(@Field("titleList") String titleList);

    /**
     * A GET, so it carries no form body.
     */
    @GET("api/notification/enterprise/unread-numbers")
    Single<APIResult<UnreadNumberList>> getTenantInstanceUnreadNumberList();

    /**
     * Both typeList and aggregationType are single String fields, in the same style as titleList.
     */
    @FormUrlEncoded
    @POST("api/notification/bubble/unread/count")
    Single<APIResult<NotificationUnReadCount>> getNotificationUnReadCount(@Field("typeList") String list,
                                                                          @Field("aggregationType") String aggregationType);

    @POST("api/notification/switch/isFcmActive")
    Single<APIResult<FcmActive>> isFcmActive();

    /**
     * Unlike the rest, the payload is a list of settings models from the settings package.
     */
    @POST("api/notification/userPushPermission/opportunity/list")
    Single<APIResult<List<OpportunitySettingsModel>>> getNotificationOpportunity();

}
