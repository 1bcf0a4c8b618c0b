/*
 * Drives the NPS survey: reads popup state, submits a score and a comment, and closes the
 * question.
 */
package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.NpsStatus;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NpsApi {
    @POST("api/user/nps/question/popup/state")
    Single<APIResult<NpsStatus>> getNpsState();

    @FormUrlEncoded
    @POST("api/user/nps/question/score")
    Single<APIResult<Object>> npsScore(@Field("score") int score);

    /**
     * The select argument is sent as type and target as category, so argument names differ from
     * field names.
     */
    @FormUrlEncoded
    @POST("api/user/nps/question/comment")
    Single<APIResult<Object>> npsComment(@Field("comment") String comment, @Field("type") String select, @Field("category") String target);

    @POST("api/user/nps/question/del")
    Single<APIResult<Object>> closeNpsQuestion();
}
