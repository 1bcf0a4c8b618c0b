/*
 * An OkHttp interceptor that turns text response bodies into pretty-printed JSON. It buffers the
 * whole body, works on a copy, unzips it when the Content-Encoding is gzip, checks that the start
 * looks like text, then parses and re-serializes it with a pretty-printing Gson. It rebuilds the
 * response with the new body and without the Content-Encoding header. Any failure along the way
 * returns the response exactly as received.
 */
package com.meltavex.estate.android.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class PrettyResponseInterceptor implements Interceptor {

    private final Charset charset = Charset.forName("UTF-8");
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Reads at most the first 64 bytes and checks up to 16 code points from them. Any control
     * character other than whitespace marks the body as binary. A multi-byte character cut off at
     * the 64-byte limit throws EOFException, which is also treated as not text.
     */
    private boolean isPrintableText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64L ? buffer.size() : 64L;
            buffer.copyTo(prefix, 0, byteCount);

            for (int i = 0; i < 16 && !prefix.exhausted(); i++) {
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }

            return true;
        } catch (EOFException e) {
            return false;
        }

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            try {
                MediaType contentType = responseBody.contentType();
                BufferedSource source = responseBody.source();
                // Pulls the entire body into the source's buffer; the clone lets this code read
                // and unzip its own copy while the original bytes stay in place for the untouched
                // response.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer().clone();
                String encoding = response.headers().get("Content-Encoding");
                if ("gzip".equalsIgnoreCase(encoding)) {
                    try (GzipSource gzipSource = new GzipSource(buffer)) {
                        buffer = new Buffer();
                        // From here on buffer holds the decompressed bytes, which the printable
                        // check and the parser both need.
                        buffer.writeAll(gzipSource);
                    }
                }
                if (this.isPrintableText(buffer)) {
                    String bodyString = contentType != null ?
                            buffer.readString(contentType.charset(charset))
                            : buffer.readString(charset);

                    JsonParser jsonParser = new JsonParser();
                    JsonElement element = jsonParser.parse(bodyString);
                    String json = gson.toJson(element);
                    // The new body keeps the original content type. The Content-Encoding header is
                    // removed because the new body holds plain text, and a gzip header would make
                    // later code try to unzip it again.
                    responseBody = ResponseBody.create(contentType, json);
                    response = response.newBuilder().removeHeader("Content-Encoding").body(responseBody).build();
                }
            } catch (Exception e) {
                // no-op
            }
        }

        return response;
    }
}
