/*
 * Attaches the stored session key to outgoing requests unless no key is stored or the path is
 * exactly /login. GET requests get it as a sessionKey query parameter. For other methods the body
 * is read into a buffer and rewritten, adding a JSON field or a form pair depending on the body's
 * media type. A request with no body is given a form body holding only the key.
 */
package com.meltavex.estate.android.network.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.NetworkConfig;
import com.meltavex.estate.android.network.SessionStore;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

/**
 * Adds the session key to every request except the login request.
 */
public class AuthInterceptor implements Interceptor {

    @Inject SessionStore sessionStore;

    @Inject Gson gson;

    @Inject
    AuthInterceptor() {
    }


    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String sessionKey = sessionStore.get();
        // The path test compares the encoded path exactly, so /login/ or /api/login still get the
        // key.
        if (TextUtils.isEmpty(sessionKey) || "/login".equals(request.url().encodedPath())) {
            // ignore add sessionKey when session is empty or in the login path.
            return chain.proceed(request);
        }
        if (request.method().equalsIgnoreCase("get")) {
            // add sessionKey for GET request
            HttpUrl url = request.url().newBuilder()
                                 .addQueryParameter("sessionKey", sessionKey)
                                 .build();
            Request newRequest = request.newBuilder().url(url).build();
            return chain.proceed(newRequest);
        }
        Buffer buffer = new Buffer();
        // Defaulting to the form type is what lets a bodiless request go out as a form containing
        // only sessionKey.
        MediaType mediaType = NetworkConfig.formMediaType;
        if (request.body() != null) {
            // check request body type
            if (request.body().contentType() != null) {
                mediaType = request.body().contentType();
            }
            request.body().writeTo(buffer);
            // Media types are compared with exact equality, so a content type that differs only in
            // a parameter such as charset takes neither branch, and its bytes are resent unchanged
            // without the key.
            if (mediaType.equals(NetworkConfig.jsonMediaType)) {
                // request body with json format
                String bodyJson = buffer.readUtf8();
                try {
                    JSONObject jsonObject = new JSONObject(bodyJson);
                    jsonObject.put("sessionKey", sessionKey);
                    buffer.clear();
                    buffer.writeString(jsonObject.toString(), NetworkConfig.utf8Charset);
                } catch (Exception e) {
                    // json format error
                    // ignore
                }
            } else if (mediaType.equals(NetworkConfig.formMediaType)) {
                // request body with form format
                if (buffer.size() > 0) {
                    // A non-empty form gets '&' first, so a=1 becomes a=1&sessionKey=K; the key is
                    // written as it is stored, without URL encoding.
                    buffer.writeByte('&');
                }
                buffer.writeUtf8("sessionKey" + "=" + sessionKey);
            }
        } else {
            buffer.writeUtf8("sessionKey" + "=" + sessionKey);
        }

        // readByteString drains the buffer into the new body, which keeps the chosen media type;
        // the request method is reused, so only the body changes.
        RequestBody newBody = RequestBody.create(mediaType, buffer.readByteString());

        Request newRequest = request.newBuilder()
                                    .method(request.method(), newBody)
                                    .build();
        return chain.proceed(newRequest);
    }
}
