/*
 * Sends INetRequest objects through one injected OkHttpClient, either queued on OkHttp's
 * dispatcher or executed on the calling thread, and cancels queued and running calls. Each request
 * supplies both the OkHttp Request and the Callback. A request without a callback falls back to a
 * callback whose handlers are empty. getInstance returns the provider held by ModuleProvider.
 */
package com.meltavex.estate.deprecate.net.http;

import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.di.qualifier.SharedOkHttpClient;
import com.meltavex.estate.deprecate.net.INetProvider;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.NetCallback;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@Singleton
public class HttpProvider implements INetProvider {

    @Inject
    @SharedOkHttpClient
    OkHttpClient client;

    @Inject
    HttpProvider() {

    }

    public static HttpProvider getInstance() {
        return ModuleProvider.getInstance().getHttpProvider();
    }

    public void send(INetRequest request) {
        sendRequest(request, false);
    }

    public void sendRequest(INetRequest request, boolean synchronize) {

        Callback callback = request.getResponse();
        if (callback == null) {
            callback = defaultCallback;
        }
        // getRequest may return null, as UploadFileRequest does when its data or file is missing;
        // that case reaches the callback as an IOException.
        Request okRequest = request.getRequest();
        Call call = client.newCall(okRequest);
        if (okRequest == null) {
            callback.onFailure(call, new IOException("no request to send"));
            return;
        }
        // In synchronous mode the callback runs on the caller's thread; when queued, it runs on
        // OkHttp's worker threads.
        if (synchronize) {
            try {
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFailure(call, e);
            }
        } else {
            call.enqueue(callback);
        }
    }

    private Callback defaultCallback = new NetCallback() {
        @Override
        protected void handleResponse(String msg, INetRequest request) {
        }

        @Override
        protected void onFailed(INetRequest request) {
        }

    };

    public void cancelByTag(String tag) {
        if (tag == null) {
            return;
        }
        // Matches the String tag, which HttpRequest.getRequest sets to the request's url, so
        // pending calls to the same url are cancelled together.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag(String.class))) {
                call.cancel();
            }
        }

        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag(String.class))) {
                call.cancel();
            }
        }
    }

    /**
     * Cancels every call on this client's dispatcher, whichever request started it.
     */
    public void cancelAll() {
        for (Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

}
