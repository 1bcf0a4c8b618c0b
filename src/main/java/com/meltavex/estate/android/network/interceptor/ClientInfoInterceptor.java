/*
 * Attaches the ClientInfo singleton, serialized with Gson, to every outgoing request under the
 * name client_info. GET requests carry it as a query parameter. For other methods the body is
 * buffered and rewritten: a JSON body gains a string field and a form body gains a URL-encoded
 * pair. A request without a body is given a form body holding only that pair.
 */
package com.meltavex.estate.android.network.interceptor;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.NetworkConfig;
import com.meltavex.estate.android.network.entity.ClientInfo;

import java.io.IOException;
import java.net.URLEncoder;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public class ClientInfoInterceptor implements Interceptor {
    private final Gson gson;

    @Inject
    ClientInfoInterceptor(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // For GET, addQueryParameter percent-encodes the JSON text itself, so no manual encoding
        // is needed on this path.
        if (request.method().equalsIgnoreCase("get")) {
            // add client info for GET request
            HttpUrl url = request.url().newBuilder()
                                 .addQueryParameter("client_info",
                                         gson.toJson(ClientInfo.getInstance()))
                                 .build();
            Request newRequest = request.newBuilder().url(url).build();
            return chain.proceed(newRequest);
        }
        Buffer buffer = new Buffer();
        MediaType mediaType = NetworkConfig.formMediaType;
        // Serialized once per non-GET request, so the JSON field and the form pair carry the same
        // snapshot of ClientInfo.
        String clientInfo = gson.toJson(ClientInfo.getInstance());
        String clientInfoKV =
                "client_info" + "=" + URLEncoder.encode(clientInfo);
        if (request.body() != null) {
            // check request body type
            if (request.body().contentType() != null) {
                mediaType = request.body().contentType();
            }
            request.body().writeTo(buffer);
            if (mediaType.equals(NetworkConfig.jsonMediaType)) {
                // request body with json format
                String bodyJson = buffer.readUtf8();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(bodyJson);
                    // The info is stored as a JSON string value holding the serialized text, not
                    // as a nested object.
                    jsonObject.put("client_info", clientInfo);
                    buffer.clear();
                    buffer.writeString(jsonObject.toString(), NetworkConfig.utf8Charset);
                } catch (Exception e) {
                    // json format error
                    // ignore
                }
            } else if (mediaType.equals(NetworkConfig.formMediaType)) {
                // A non-empty form gets '&' first, so a=1 becomes a=1&client_info=...
                if (buffer.size() > 0) {
                    buffer.writeByte('&');
                }
                buffer.writeUtf8(clientInfoKV);
            }
        } else {
            buffer.writeUtf8(clientInfoKV);
        }

        // Draining the buffer into a new body keeps the detected media type; JSON that failed to
        // parse and other media types fall through to this point without the pair having been
        // added.
        RequestBody newBody = RequestBody.create(mediaType, buffer.readByteString());

        Request newRequest = request.newBuilder()
                                    .method(request.method(), newBody)
                                    .build();
        return chain.proceed(newRequest);
    }
}
