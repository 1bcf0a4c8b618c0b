/*
 * Logs each HTTP exchange through the Logger library under the HTTP tag: the method and URL, the
 * status code and elapsed milliseconds, and the request's Content-Type header. It also logs the
 * URL-decoded request body when that looks like text, and the response's size, type and text body.
 * Bodies are read from copies, so the request and the returned response stay intact for the rest
 * of the chain. A transport failure is logged with its exception and rethrown unchanged.
 */
package com.meltavex.estate.android.network.interceptor;

import androidx.annotation.NonNull;

import com.orhanobut.logger.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class LoggingInterceptor implements Interceptor {
    private final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Renders a byte count with two decimals: 512 gives 512B, 1536 gives 1.50KB, and 3145728 gives
     * sizeKb 3072 and so 3.00MB. String.format uses the default locale, so the decimal separator
     * may be a comma.
     */
    private String formatSize(long size) {
        if (size < 1024L) {
            return size + "B";
        }
        long sizeKb = size / 1024L;
        if (sizeKb < 1024L) {
            return String.format("%.2fKB", size * 1.0f / 1024);
        }
        return String.format("%.2fMB", sizeKb * 1.0f / 1024);
    }

    /**
     * Same text test as in APIResultInterceptor: up to 16 code points from a 64-byte copy, with
     * non-whitespace control characters or a truncated UTF-8 sequence meaning binary.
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

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder sb = new StringBuilder();
        sb.append(request.method() + " " + request.url().toString());
        // Timing wraps only chain.proceed, so the body buffering and logging below are not counted
        // in the milliseconds.
        long start = System.nanoTime();
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.e(e, "HTTP FAILED " + sb.toString() + "\n");
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        sb.append(" ")
          .append(String.format("%d %sms", response.code(), tookMs))
          .append("\n")
          .append("Content-Type: " + request.header("Content-Type"));
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            Buffer requestBuffer = new Buffer();
            requestBody.writeTo(requestBuffer);
            if (isPlainText(requestBuffer)) {
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // The request body is URL-decoded for readability, with the Content-Type
                    // charset or UTF-8 used to turn its bytes into text first.
                    sb.append("\n").append(decode(requestBuffer.readString(
                            contentType.charset(utf8Charset))));
                } else {
                    sb.append("\n").append(decode(requestBuffer.readString(utf8Charset)));
                }
            }
        }
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            BufferedSource source = responseBody.source();
            // Buffers the entire response and logs from a clone, so the caller can still read the
            // body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer().clone();
            long contentLength = responseBody.contentLength();
            // -1 means the length is unknown, e.g. for a chunked response, so the buffered byte
            // count is shown instead; that count is taken before any gzip decompression below.
            if (contentLength == -1L) {
                contentLength = buffer.size();
            }
            sb.append("\n").append(formatSize(contentLength)).append(" ").append(responseBody
                    .contentType());
            // unzip gzip
            if ("gzip".equalsIgnoreCase(response.headers().get("Content-Encoding"))) {
                try (GzipSource gzippedResponseBody = new GzipSource(buffer)) {
                    buffer = new Buffer();
                    buffer.writeAll(gzippedResponseBody);
                }
            }
            if (isPlainText(buffer)) {
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    sb.append("\n").append(buffer.readString(contentType.charset(utf8Charset)));
                } else {
                    sb.append("\n").append(buffer.readString(utf8Charset));
                }
            }
        }
        if (response.isSuccessful()) {
            Logger.t("HTTP")
                  .e(sb.toString());
        } else {
            Logger.t("HTTP")
                  .d(sb.toString());
        }
        return response;
    }

    /** A body that is not URL-encoded (an uploaded file's bytes may hold a bare '%') is logged as it is. */
    private static String decode(String body) {
        try {
            // The one-argument URLDecoder.decode also turns '+' into a space and uses the platform
            // default charset.
            return URLDecoder.decode(body);
        } catch (IllegalArgumentException e) {
            return body;
        }
    }
}
