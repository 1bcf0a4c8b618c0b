package com.meltavex.estate.android.network.api;

import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.entity.SMSTemplateTags;
import com.meltavex.estate.android.network.entity.TextTemplateResult;

import io.reactivex.Single;

import retrofit2.http.POST;

/**
 * Both paths start with a slash, so they resolve from the host root and ignore any path in the
 * base URL.
 */
public interface VSMSApi {

    /**
     * Retrieves the list of text message templates.
     *
     * @return A Single emitting the API result containing a list of text message templates.
     */
    @POST("/api/dialer-server/vsms/template/list")
    Single<APIResult<TextTemplateResult>> getTextTemplateList();

    /**
     * Retrieves a list of all SMS template tags.
     *
     * @return A Single emitting the API result containing the list of SMS template tags.
     */
    @POST("/api/dialer-server/vsms/template/tag-list")
    Single<APIResult<SMSTemplateTags>> getAllVSMSTemplateTag();

}
