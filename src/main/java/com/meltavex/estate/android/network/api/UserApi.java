/*
 * Reads and edits the current user: agents with a permission, company instances, profile info,
 * team switching, profile editing and password change. Each call returns a Single emitting one
 * APIResult.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.CompanyInstance;
import com.meltavex.estate.android.network.entity.Login;
import com.meltavex.estate.android.network.entity.UserInfo;
import com.meltavex.estate.android.people.lead.detail.model.AtUserInfo;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserApi {

    /**
     * The userId argument is sent under the field name assignId.
     */
    @FormUrlEncoded
    @POST("api/user/v2/getUserListWithPermission")
    Single<APIResult<List<AtUserInfo>>> getAgentListForAddLead(@Field("assignId") long userId,
                                                               @Field("teamId") long teamId,
                                                               @Field("permission") String permission);

    /**
     * A GET with no parameters, so it has no form body.
     */
    @GET("userInfo/company-instances")
    Single<APIResult<List<CompanyInstance>>> getCompanyInstances();

    @POST("api/user/v2/info")
    Single<APIResult<UserInfo>> getUserInfo();

    /**
     * Same endpoint as LoginApi.switchAppInstance; the tenantId argument fills the {teamId}
     * segment.
     */
    @POST("api/user-web/switch/app/{teamId}")
    Single<APIResult<Login>> switchAppInstance(@Path("teamId") long tenantId);

    /**
     * headImgUrl is sent as headUrl and isPhonePrivate as "true" or "false"; null strings drop
     * their fields.
     */
    @FormUrlEncoded
    @POST("api/user/user/edit")
    Single<APIResult<Object>> editUserInfo(@Field("firstName") String firstName,
                                   @Field("lastName") String lastName,
                                   @Field("headUrl") String headImgUrl,
                                   @Field("phoneNumber") String phoneNumber,
                                   @Field("emailAddress") String emailAddress,
                                   @Field("isPhonePrivate") boolean isPhonePrivate);

    /**
     * Old and new passwords travel as form fields in the body, not the URL.
     */
    @FormUrlEncoded
    @POST("api/user/v2/changePwd/app")
    Single<APIResult<Object>> changePassword(@Field("oldPwd") String oldPwd,
                                     @Field("newPwd") String newPwd);

}
