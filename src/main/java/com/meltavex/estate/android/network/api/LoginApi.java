/*
 * Signs the user in and out and switches the app to another team, returning Login data for sign-in
 * and switching.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.Login;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LoginApi {

    /**
     * Account, password and secretKey go as form fields; a null argument omits its field.
     */
    @FormUrlEncoded
    @POST("login")
    Single<APIResult<Login>> signIn(@Field("account") String userName,
                                    @Field("password") String password,
                                    @Field("secretKey") String secretKey);

    @POST("logout")
    Single<APIResult<Object>> signOut();

    /**
     * UserApi declares this same endpoint.
     */
    @POST("api/user-web/switch/app/{teamId}")
    Single<APIResult<Login>> switchAppInstance(@Path("teamId") long teamId);
}
