package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.EmailTemplateInfo;
import com.meltavex.estate.android.network.entity.EmailTemplateInfoResponse;
import com.meltavex.estate.android.network.entity.TeamMemberInfoList;
import com.meltavex.estate.android.network.entity.TeamResourceAuthority;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Relative paths with and without the api/ prefix are mixed here, and all resolve against the base
 * URL.
 */
public interface TeamApi {

    /**
     * Retrieves the list of team resource authorities.
     *
     * @return A Single emitting the API result with a list of TeamResourceAuthority objects.
     */
    @POST("teamResourceAuths/team")
    Single<APIResult<List<TeamResourceAuthority>>> getTeamResourceAuthorities();

    /**
     * Retrieves the team resource authority for the specified resource code.
     *
     * @param resourceCode The resource code to retrieve the authority for.
     * @return A Single emitting the API result with the TeamResourceAuthority object.
     */
    @POST("teamResourceAuths/team/{resourceCode}")
    Single<APIResult<TeamResourceAuthority>> getTeamResourceAuthority(@Path(value = "resourceCode") String resourceCode);

    /**
     * There is no body; the POST carries no parameters.
     */
    @POST("team/member/list/valid/forFilter")
    Single<APIResult<TeamMemberInfoList>> getTeamListForFilter();

    /**
     * permissions is one String. Null String fields are omitted from the form rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("api/user/v1/team/member/add")
    Single<APIResult<Object>> addTeamMember(@Field("teamId")long teamId,
                                @Field("firstName")String firstName,
                                @Field("lastName")String lastName,
                                @Field("email")String email,
                                @Field("permissions")String permissions,
                                @Field("phone")String phone);

    /**
     * userId goes in the path, and accessFlagSet goes in the form body.
     */
    @FormUrlEncoded
    @POST("api/email-server/manual/user/{userId}/templates")
    Single<APIResult<List<EmailTemplateInfo>>> getEmailTemplateInfos(@Path("userId") long userId,
                                                                     @Field("accessFlagSet") String accessFlagSet);

    /**
     * withUserInfo is an int rather than a boolean, sent as its numeric value.
     */
    @FormUrlEncoded
    @POST("email/manual/template/getById")
    Single<APIResult<EmailTemplateInfoResponse>> getEmailTemplateInfoById(@Field("id") long templateId,
                                                                          @Field("leadId") long leadId,
                                                                          @Field("withUserInfo") int withUserInfo);

}
