package com.meltavex.estate.android.network.interceptor;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.network.NetworkConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Network interceptor that mends a successful reply without a body (204, 205 or an empty 200)
 * into the success envelope {"status":{"code":0,"msg":""}}, so that callers expecting an
 * APIResult get one instead of an empty body.
 */
public class APIRepairInterceptor implements Interceptor {

    static final String EMPTY_SUCCESS = "{\"status\":{\"code\":0,\"msg\":\"\"}}";

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            return response;
        }
        ResponseBody body = response.body();
        boolean empty = response.code() == 204 || response.code() == 205
                || body == null || body.contentLength() == 0;
        if (!empty) {
            return response;
        }
        if (body != null) {
            body.close();
        }
        return response.newBuilder()
                .code(200)
                .header("Content-Type", NetworkConfig.jsonMediaType.toString())
                .body(ResponseBody.create(NetworkConfig.jsonMediaType, EMPTY_SUCCESS))
                .build();
    }
}
