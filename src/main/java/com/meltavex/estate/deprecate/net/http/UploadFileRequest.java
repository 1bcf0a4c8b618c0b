/*
 * Builds a signed multipart form upload. Each data entry becomes a URL-encoded form field, and a
 * sig field signs the pairs the same way HttpRequest.buildParams does. The file at filePath is
 * attached as the "data" part, with a MIME type from MimeUtility. When the body cannot be built,
 * getRequest returns null.
 */
package com.meltavex.estate.deprecate.net.http;

import android.util.Log;

import com.meltavex.estate.android.email.MimeUtility;

import java.io.File;
import java.net.URLEncoder;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadFileRequest extends HttpRequest {

    private String filePath;

    private RequestBody buildMultipartBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Returns null in three cases: data is null, data has no keys, or no file exists at
        // filePath; only the last two are logged.
        if (getData() == null) {
            return null;
        }
        String[] keys = getData().getKeys();
        if (keys == null || keys.length == 0) {
            Log.e("UploadFileRequest", "getRequestBody: keys == null");
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e("UploadFileRequest", "getRequestBody: file not exists ");
            return null;
        }
        Vector<String> strArr = new Vector<>();
        for (String key : keys) {
            String value = getData().getJsonValue(key).toString();
            builder.addFormDataPart(key, URLEncoder.encode(value));
            // The signature uses the raw value cut to 50 characters, while the form field carries
            // the full encoded value.
            if (value.length() > 50) {
                value = value.substring(0, 50);
            }
            strArr.add(key + "=" + value);
        }
        String[] params = new String[strArr.size()];
        strArr.copyInto(params);
        final MediaType type = MediaType.parse(MimeUtility.getMimeType(filePath));
        builder.addFormDataPart("sig", sign(params, getSecretKey()))
                .addFormDataPart("data", file.getName(),
                        RequestBody.create(type, file));

        return builder.build();
    }

    @Override
    public Request getRequest() {
        RequestBody body = buildMultipartBody();
        // A null request makes HttpProvider report "no request to send" to the callback.
        if (body == null) {
            return null;
        }
        return new Request.Builder().url(getUrl()).post(body).tag(this)
                .build();
    }
}
