/*
 * Inspects each HTTP response after it returns. A non-2xx status is reported to Crashlytics. The
 * body is peeked and parsed as an APIResult, and two specific status codes make the injected
 * SessionErrorManager emit a session error. The body is read from a clone of OkHttp's buffer, so
 * the returned response still carries its unread body for later consumers. reportFailure builds
 * the report text, and isPlainText decides which bodies appear in it; gson and sessionErrorManager
 * are set by field injection, so they are null until injection has run.
 */
package com.meltavex.estate.android.network.interceptor;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.meltavex.estate.android.core.SessionErrorManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIResult;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class APIResultInterceptor implements Interceptor {
    private static final Charset utf8Charset = StandardCharsets.UTF_8;

    @Inject Gson gson;

    @Inject SessionErrorManager sessionErrorManager;

    @Inject
    APIResultInterceptor() {
    }

    /**
     * Guesses whether a buffer holds text by decoding at most 16 code points from a copy of its
     * first 64 bytes, so the caller's buffer stays unread. Any ISO control character other than
     * whitespace means binary. An EOFException, raised when a multibyte UTF-8 sequence is cut off
     * by the 64-byte limit or the buffer's end, also yields false. An empty buffer counts as text.
     */
    private boolean isPlainText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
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

    /**
     * Builds a multi-line report and logs it to Crashlytics as a non-fatal Exception, with e as
     * its cause when given; an IOException while reading either body drops the whole report
     * silently.
     */
    private void reportFailure(Request request, Response response, Exception e) {
        try {
            StringBuilder sb = new StringBuilder();
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
            sb.append(dateFormat.format(date)).append("\n");
            // Only whether a session key is stored is recorded, never its value.
            sb.append(ModuleProvider.getInstance().getSessionStore().get() != null ? "session present" : "no session")
              .append("\n");
            // The sessionKey query parameter is stripped before the URL is written, and the HTTP
            // status code follows it on the same line.
            sb.append(request.url().newBuilder().removeAllQueryParameters("sessionKey").build().toString()).append(" ").append(response.code()).append("\n");
            RequestBody requestBody = request.body();
            if (requestBody != null) {
                Buffer requestBuffer = new Buffer();
                requestBody.writeTo(requestBuffer);
                // Only the byte count of a text request body is reported; a binary request body is
                // left out entirely.
                if (isPlainText(requestBuffer)) {
                    sb.append("request body ").append(requestBuffer.size()).append(" bytes");
                    sb.append("\n");
                }
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                BufferedSource source = responseBody.source();
                // Forces the whole response body into the source's buffer and reports from a
                // clone, so the caller can still read the original body afterwards.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer().clone();
                // handle gzip
                if ("gzip".equalsIgnoreCase(response.headers().get("Content-Encoding"))) {
                    // The compressed copy is drained through GzipSource into a fresh buffer, and
                    // try-with-resources closes the source.
                    try (GzipSource gzippedResponseBody = new GzipSource(buffer)) {
                        buffer = new Buffer();
                        buffer.writeAll(gzippedResponseBody);
                    }
                }
                if (isPlainText(buffer)) {
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        // Decodes with the charset named in Content-Type, falling back to UTF-8
                        // when it names none.
                        sb.append(buffer.readString(contentType.charset(utf8Charset)));
                    } else {
                        sb.append(buffer.readString(utf8Charset));
                    }
                    sb.append("\n");
                }
            }
            if (e != null) {
                Crashlytics.logException(new Exception(sb.toString(), e));
            } else {
                Crashlytics.logException(new Exception(sb.toString()));
            }
        } catch (IOException e1) {
            // do nothing
        }
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        boolean failed = false;
        // A non-2xx response is reported here, and failed stops the session check below from
        // reporting it a second time.
        if (!response.isSuccessful()) {
            // log api failed error
            failed = true;
            reportFailure(response.request(), response, null);
        }
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            // check session expired
            try {
                BufferedSource source = responseBody.source();
                // Buffers the full body and parses a clone, leaving the real body unconsumed for
                // whoever reads the response next.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer().clone();
                // InputStreamReader without a charset argument decodes with the platform default
                // charset.
                Reader reader = new InputStreamReader(buffer.inputStream());
                // A body that is empty, is not JSON or has no status throws here or on the next
                // line and is reported with that exception attached; the response is still
                // returned.
                APIResult apiResult = gson.fromJson(reader, APIResult.class);
                // Either of these two codes counts as a session error, even under a successful
                // HTTP status, and such a response is then also reported.
                if (apiResult.getStatus().getCode() == 100002 ||
                        apiResult.getStatus().getCode() == 2300007) {
                    if (!failed) {
                        reportFailure(response.request(), response, null);
                    }
                    sessionErrorManager.emitSessionError();
                }
            } catch (Exception e) {
                // unknown error
                reportFailure(response.request(), response, e);
            }
        }
        // The original response is returned unaltered; the reports and the session event are side
        // effects only.
        return response;
    }
}
