/*
 * Fetches a fresh nonce from NonceApi before every request and sends it in a nonce header,
 * replacing any existing one. The fetch blocks the calling thread until the API result arrives. If
 * it fails for any reason, the message is logged and the request proceeds with an empty nonce.
 * NonceApi is held as a Lazy, so it is obtained only when the first request passes through.
 */
package com.meltavex.estate.android.network.interceptor;

import androidx.annotation.NonNull;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.api.NonceApi;

import dagger.Lazy;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NonceInterceptor implements Interceptor {

    @Inject Lazy<NonceApi> nonceApi;

    @Inject
    NonceInterceptor() {
    }

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String newNonce;
        try {
            newNonce =
                    nonceApi.get().getNonce().compose(new APIResultTransformer<>())
                            .blockingGet();
        } catch (Exception e) {
            Logger.d("%s", e.getMessage());
            newNonce = "";
        }
        Request newRequest = request.newBuilder().header("nonce", newNonce)
                .build();
        return chain.proceed(newRequest);
    }
}
