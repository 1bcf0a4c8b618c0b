/*
 * Contract for a request object that carries a URL, a JSON payload, a callback and a key, and that
 * builds the OkHttp Request.
 */
package com.meltavex.estate.deprecate.net;

import com.meltavex.estate.utils.json.JsonObject;

import okhttp3.Request;

/**
 * 请求
 */

public interface INetRequest {
    /**
     * base http request
     * @return
     */
    Request getRequest();

    void setUrl(final String url);

    JsonObject getData();

    void setData(final JsonObject json);

     NetCallback getResponse();

    void setResponse(final NetCallback response);

    void setSecretKey(String key);
}
