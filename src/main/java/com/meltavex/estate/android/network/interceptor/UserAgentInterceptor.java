/*
 * Adds a User-Agent header to every outgoing OkHttp request, rebuilding the value on each call
 * from the device's OS version, brand and model, a fixed release label and the client's device id.
 */
package com.meltavex.estate.android.network.interceptor;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.network.entity.ClientInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    private final Context context;

    public UserAgentInterceptor(Context context) {
        this.context = context;
    }

    private String buildUserAgent() {
        return "Android/" + Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE + "/" + Build.BRAND + "_" + Build.MODEL + "/release/3.5.7/" + ClientInfo.getInstance().getDeviceId2();
    }

    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        // header() replaces any existing User-Agent rather than adding a second one; e.g. SDK 33
        // with release "13" gives a value starting "Android/33_13/".
        requestBuilder.header("User-Agent", buildUserAgent());
        return chain.proceed(requestBuilder.build());
    }
}
