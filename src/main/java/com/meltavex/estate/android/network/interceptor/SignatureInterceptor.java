/*
 * Signs each request with an MD5 value named sig. signParams turns a query string into decoded
 * key=value pairs, cuts each value to 50 characters and sorts the pairs, then joins them with no
 * separator, appends the secret from SecretKeyStore and hashes the result. GET requests get sig
 * appended to the URL query. For other methods the body is buffered, signed according to its media
 * type and rewritten: JSON bodies receive a sig field and form bodies a sig pair. The signature is
 * always computed before sig is added, so sig never covers itself.
 */
package com.meltavex.estate.android.network.interceptor;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.network.NetworkConfig;
import com.meltavex.estate.android.network.SecretKeyStore;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.utils.Md5;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Append signature for request.
 */
public class SignatureInterceptor implements Interceptor {

    @Inject SecretKeyStore secretKeyStore;

    @Inject
    SignatureInterceptor() {
    }

    /**
     * Example with query b=2&a=x%20y: the pairs b=2 and a=x y are built, sorted to a=x y then b=2,
     * and MD5 is taken of a=x yb=2 followed by the secret. A parameter written without '=' signs
     * as key= with an empty value.
     */
    private String signParams(String query) {
        List<String> paramList = new ArrayList<>();
        String[] paramItems = query.split("&");
        for (String item : paramItems) {
            String[] keyValue = item.split("=");
            String key = keyValue[0];
            String value;
            if (keyValue.length > 1) {
                // URLDecoder.decode also turns '+' into a space, so a form-encoded space signs the
                // same as %20.
                value = URLDecoder.decode(keyValue[1]);
            } else {
                value = "";
            }
            // only the first 50 characters of each value are signed
            if (value.length() > 50) {
                value = value.substring(0, 50);
            }
            paramList.add(key + "=" + value);
        }
        String apiKey = secretKeyStore.get();

        // Sorting whole key=value strings makes the signature independent of parameter order;
        // pairs with equal keys are ordered by their values.
        Collections.sort(paramList);

        StringBuilder sb = new StringBuilder();
        for (String item : paramList) {
            sb.append(item);
        }

        // The secret is hashed in here but is never added to the request itself.
        sb.append(apiKey);

        return Md5.toMD5(sb.toString());
    }

    /**
     * Feeds key=value text read from the JSON object through signParams, so JSON values follow the
     * same decoding, truncation and sorting rules as query parameters. A JSONException from
     * getString propagates to the catch in intercept.
     */
    private String signJson(JSONObject jsonObject) throws JSONException {
        List<String> params = new ArrayList<>();
        Iterator<String> keys = jsonObject.keys();
        if (keys.hasNext()) {
            String key = keys.next();
            params.add(key + "=" + jsonObject.getString(key));
        }
        String query = StringUtils.join(params.toArray(new String[0]), "&");
        return signParams(query);
    }

    private String signQuery(String query) {
        return signParams(query);
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // For GET, the signature covers the URL's query as it stands when this interceptor runs,
        // and sig is appended after the existing parameters.
        if (request.method().equalsIgnoreCase("get")) {
            // add signature for GET
            HttpUrl url = request.url()
                                 .newBuilder()
                                 .addQueryParameter("sig", signQuery(request.url().query()))
                                 .build();
            Request newRequest = request.newBuilder().url(url).build();
            return chain.proceed(newRequest);
        }
        Buffer buffer = new Buffer();
        // With this default, a non-GET request without a body is sent with an empty form body and
        // no sig.
        MediaType mediaType = NetworkConfig.formMediaType;
        if (request.body() != null) {
            // check request body type
            if (request.body().contentType() != null) {
                mediaType = request.body().contentType();
            }
            request.body().writeTo(buffer);
            // Exact media type equality applies here too, so a type differing only in parameters
            // is neither signed nor changed.
            if (mediaType.equals(NetworkConfig.jsonMediaType)) {
                // request body with json format
                String bodyJson = buffer.readUtf8();
                try {
                    JSONObject jsonObject = new JSONObject(bodyJson);
                    // The signature is computed from the object before the sig field is put into
                    // it.
                    jsonObject.put("sig", signJson(jsonObject));
                    buffer.clear();
                    buffer.writeString(jsonObject.toString(), NetworkConfig.utf8Charset);
                } catch (Exception e) {
                    // json format error
                    // ignore
                }
            } else if (mediaType.equals(NetworkConfig.formMediaType)) {
                // request body with form format
                String sig = signQuery(buffer.clone().readUtf8());
                if (buffer.size() > 0) {
                    buffer.writeByte('&');
                }
                buffer.writeUtf8("sig" + "=" + sig);
            }
        }

        // Bodies of other media types reach this point unsigned, with their bytes unchanged.
        RequestBody newBody = RequestBody.create(mediaType, buffer.readByteString());

        Request newRequest = request.newBuilder()
                                    .method(request.method(), newBody)
                                    .build();
        return chain.proceed(newRequest);
    }
}
