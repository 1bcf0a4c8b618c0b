/*
 * Builds a multipart POST with a fixed boundary. Any parts already in the parts list come first,
 * then the file itself as the "data" form part. Unlike HttpRequest, this request sends no sig
 * parameter and no fields from data.
 */
package com.meltavex.estate.deprecate.net.http;

import com.meltavex.estate.utils.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FileUploadRequest extends HttpRequest {


    static final MediaType MULTIPART_TYPE =
            MediaType.parse("multipart/form-data; charset=UTF-8; boundary=FlPm4LpSXsE");

    protected File file;

    protected String fileName;

    protected List<MultipartBody.Part> parts = new ArrayList<>();

    @Override
    public Request getRequest() {
        RequestBody multipartBody = RequestBody.create(MULTIPART_TYPE, file);
        String boundary = "FlPm4LpSXsE";
        MultipartBody.Builder builder = new MultipartBody.Builder(boundary);
        if (parts != null) {
            for (int i = 0; i < parts.size(); i++) {
                builder.addPart(parts.get(i));
            }
        }
        // The part's file name is DateFormat.getCurrentTimestamp() followed by fileName, so each
        // upload gets a time-prefixed name.
        multipartBody = builder
                .addFormDataPart("data", DateFormat
                        .getCurrentTimestamp()
                        + fileName, multipartBody).build();

        return new Request.Builder().url(url).post(multipartBody).tag(this)
                .build();
    }

}
