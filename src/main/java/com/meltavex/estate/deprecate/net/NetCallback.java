/*
 * Adapts OkHttp's Callback to this app's request objects. The INetRequest is recovered from the
 * tag of the OkHttp request, transport failures go to onFailed, and a received body goes to
 * handleResponse.
 */
package com.meltavex.estate.deprecate.net;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 本应用的网络回调
 */

public abstract class NetCallback implements Callback {
    /**
     * Looked up once from the application's string resources, when the class is initialized.
     */
    public static final String networkExceptionMessage = EstateApplication.getContext().getString(R.string.network_exception);

    protected INetRequest getNetRequest(Request request) {
        // Returns null when the request is null or its tag is not an INetRequest, so onFailed and
        // handleResponse must accept a null request.
        if (request != null && request.tag() instanceof INetRequest) {
            return (INetRequest) request.tag();
        }
        return null;
    }

    protected abstract void onFailed(INetRequest request);

    protected abstract void handleResponse(String responseJsonStr, INetRequest request);

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        onFailed(getNetRequest(call.request()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Read outside the try, so a failure while reading the body propagates to OkHttp instead
        // of reaching onFailed; the HTTP status code is not checked, so non-2xx bodies are handled
        // like any other.
        String responseJsonStr = response.body().string();
        INetRequest request = getNetRequest(response.request());
        // Exceptions from handling are printed and reported through onFailed, so they never leave onResponse.
        try {
            handleResponse(responseJsonStr, request);
        } catch (Exception e) {
            e.printStackTrace();
            onFailed(request);
        }
    }
}
