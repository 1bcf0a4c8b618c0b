/*
 * Uploads a local file under a key, reporting progress, a result URL or a failure to a listener.
 */
package com.meltavex.estate.android.fs;

import java.io.File;

public interface Uploader {

  interface UploadListener {
    void onProgress(long progress, long total);
    void onSuccess(String url);
    void onFailure(Throwable t, String message);
  }

  String upload(String key, File source, UploadListener listener);
}
