/*
 * Downloads a URL to a local file with its own new OkHttpClient, streaming the body in 2048-byte
 * chunks and reporting progress, errors and completion through an optional ProgressListener.
 * download runs synchronously, since call.execute() blocks the calling thread until the response
 * arrives, and the copy loop runs on that same thread. DownloadTask wraps the same call in an
 * AsyncTask's background method.
 */
package com.meltavex.estate.deprecate.net.http;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader {
    public interface ProgressListener {
        void onProgress(int precent, long downloaded);

        void onError(Throwable code, File savedFile);

        void onComplete(File file);
    }

    public static void download(String url, String savePath,
                                ProgressListener listener) {
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder().url(url);
        FileOutputStream fos = null;
        ResponseBody responseBody = null;
        InputStream is = null;
        try {
            Call call = client.newCall(builder.build());
            Response res = call.execute();
            responseBody = res.body();
            int code = res.code();
            // Any status of 300 or more becomes an IOException carrying the code and message,
            // passed with a null file because nothing was written.
            if (code >= 300) {
                // 处理错误
                responseBody.close();
                if (listener != null) {
                    listener.onError(
                            new IOException(code + " " + res.message()), null);
                }
                return;
            }

            long total = responseBody.contentLength();

            File file = new File(savePath);
            // An existing file at savePath is removed before writing starts.
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            long sum = 0;

            is = responseBody.byteStream();
            byte[] buf = new byte[2048];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Example: with total 4096, the first 2048-byte read makes sum 2048 and progress
                // 50; when the length is unknown, contentLength gives -1 and progress stays 0.
                int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                // 下载中
                if (listener != null) {
                    listener.onProgress(progress, sum);
                }
            }

            // A closing 100 is sent because the loop never reports it when the length was unknown.
            if (listener != null) {
                listener.onProgress(100, sum);
                listener.onComplete(file);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure the listener receives the File at savePath, which may hold a
            // partly written download.
            if (listener != null) {
                listener.onError(e, new File(savePath));
            }

        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (responseBody != null) {
                    responseBody.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private static class DownloadTask extends AsyncTask<Object, Object, Object> {
        private String url;
        private String path;
        private ProgressListener listener;

        @Override
        protected Object doInBackground(Object... params) {
            download(url, path, listener);
            return null;
        }
    }
}
