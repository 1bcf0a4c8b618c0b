/*
 * Posts the bytes that getData() yields for the "data" key as the raw request body, labelled with
 * the fixed multipart type and tagged with this request object.
 */
package com.meltavex.estate.deprecate.net.http;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BinaryRequest extends HttpRequest {

    static final MediaType MULTIPART_TYPE =
            MediaType.parse("multipart/form-data; charset=UTF-8; boundary=FlPm4LpSXsE");


    @Override
    public Request getRequest() {

        RequestBody body = RequestBody.create(MULTIPART_TYPE, getData()
                .getBytes("data"));

        return new Request.Builder().url(url).post(body).tag(this).build();
    }
}
