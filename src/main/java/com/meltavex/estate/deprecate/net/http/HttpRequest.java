/*
 * Default INetRequest that holds a url, JSON data, a secret key and a callback, and turns them
 * into an OkHttp Request. Each entry of data becomes a key=value parameter, followed by a sig
 * parameter: the MD5 of the sorted, truncated pairs plus the secret key. GET puts this string in
 * the query, and every other method sends it as a form-encoded body. The built request carries two
 * tags: this object and the url as a String, which HttpProvider.cancelByTag matches.
 */
package com.meltavex.estate.deprecate.net.http;

import android.text.TextUtils;

import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.NetCallback;
import com.meltavex.estate.utils.Md5;
import com.meltavex.estate.utils.json.JsonObject;

import java.net.URLEncoder;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest implements INetRequest {

    private static final MediaType FORM_TYPE =
            MediaType.parse("application/x-www-form-urlencoded");

    protected String secretKey;

    protected String url;

    protected JsonObject data;

    protected NetCallback callback;

    private HttpMethod method = HttpMethod.POST;

    @Override
    public Request getRequest() {
        Request.Builder builder = null;
        switch (method) {
            case GET:
                String paramsStr = buildParams();
                String totalUrl = url;
                // An empty parameter string, from null or empty data, leaves the url without a
                // "?".
                if (!TextUtils.isEmpty(paramsStr)) {
                    totalUrl = url + "?" + paramsStr;
                }
                builder = new Request.Builder().get().url(totalUrl).tag(this);
                break;
            case POST:
            // POST and every other verb share this branch and send the form body with the method's
            // own verb string.
            default:
                RequestBody body = RequestBody.create(FORM_TYPE, buildParams());
                builder = new Request.Builder().url(url).method(method.getString(), body).tag(this);
                break;
        }
        Request request = builder.build();
        // Rebuilding adds the url as a String-typed tag beside the object tag.
        return request.newBuilder().tag(String.class, url).build();
    }

    public String buildParams() {

        if (data == null) {
            return "";
        }
        String[] keys = data.getKeys();
        if (keys == null || keys.length == 0) {
            return "";
        }
        // Example: keys a and b whose values print as 1 and x y give "a=1&b=x+y&sig=" plus the
        // hash, while the signature covers the unencoded pairs "a=1" and "b=x y".
        Vector<String> strArr = new Vector<>();
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = data.getJsonValue(key).toString();
            sb.append(key).append('=').append(URLEncoder.encode(value));
            sb.append('&');

            // only the first 50 characters of each value go into the signature
            if (value.length() > 50) {
                value = value.substring(0, 50);
            }
            strArr.add(key + "=" + value);
        }

        String[] params = new String[strArr.size()];
        strArr.copyInto(params);
        String sig = sign(params, secretKey);
        return sb.append("sig").append('=').append(sig).toString();
    }


    /**
     * Sorts sArr ascending in place with a bubble sort, so the caller's array is reordered, then
     * hashes the joined strings followed by secretKey. Example: {"b=2","a=1"} with key k hashes
     * "a=1b=2k".
     */
    public static String sign(String[] sArr, String secretKey) {

        int size = sArr.length;
        for (int i = 0; i < size; ++i) {
            for (int j = size - 1; j > i; j--) {
                if (sArr[j].compareTo(sArr[j - 1]) < 0) {
                    String temp = sArr[j];
                    sArr[j] = sArr[j - 1];
                    sArr[j - 1] = temp;
                }
            }
        }

        StringBuffer sBuffer = new StringBuffer();
        for (String str : sArr) {
            sBuffer.append(str);
        }
        sBuffer.append(secretKey);
        return Md5.toMD5(sBuffer.toString());
    }

    @Override
    public NetCallback getResponse() {
        return callback;
    }

    @Override
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public JsonObject getData() {
        return data;
    }

    @Override
    public void setData(JsonObject data) {
        this.data = data;
    }

    @Override
    public void setResponse(NetCallback callback) {
        this.callback = callback;
    }
}
