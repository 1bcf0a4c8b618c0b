/*
 * Starts an S3 upload through the injected TransferUtility and turns its transfer callbacks into
 * Uploader.UploadListener calls. upload registers a TransferListener on the returned observer.
 * Progress is forwarded unchanged, and completion reports a public URL built from the key. A
 * failed state or an error reports failure and deletes the transfer record. Any exception while
 * starting the upload reaches the listener before upload returns, and every listener call is
 * skipped when the listener is null.
 */
package com.meltavex.estate.android.fs;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.di.qualifier.AppContext;
import com.meltavex.estate.android.network.APIException;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.HttpException;

@Singleton
public final class AwsUploader implements Uploader {

  @Inject @AppContext Context context;
  @Inject TransferUtility transferUtility;

  @Inject AwsUploader() {
  }

  @Override
  public String upload(String key, File file, UploadListener listener) {
    TransferObserver transferObserver = null;
    try {
      // If this call or setTransferListener throws, the catch below runs, and transferObserver can
      // still be null there.
      transferObserver = transferUtility.upload(key, file);
      transferObserver.setTransferListener(new TransferListener() {
        @Override
        public void onStateChanged(final int id, TransferState state) {
          Logger.d("state: " + state);
          if (state == TransferState.COMPLETED) {
            if (listener != null) {
              // replace removes every occurrence of "file-storage/", not only a leading one, so
              // key "file-storage/a/b.jpg" gives a URL ending in "a/b.jpg" after the fixed host
              // prefix.
              listener.onSuccess("https://cdn.example/" + key.replace("file-storage/", ""));
            }
          } else if (state == TransferState.FAILED) {
            if (listener != null) {
              // A FAILED state carries no exception, so the throwable passed on is null.
              listener.onFailure(null, "upload failed");
            }
            // Removes the failed transfer from the records the utility keeps, as onError also
            // does.
            transferUtility.deleteTransferRecord(id);
          }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
          if (listener != null) {
            listener.onProgress(bytesCurrent, bytesTotal);
          }
        }

        @Override
        public void onError(int id, Exception ex) {
          if (listener != null) {
            listener.onFailure(ex, "upload failed");
          }
          transferUtility.deleteTransferRecord(id);

          // IOException, APIException and HttpException go only to the log; any other exception
          // type is also sent to Crashlytics.
          if (!(ex instanceof IOException)
              && !(ex instanceof APIException)
              && !(ex instanceof HttpException)) {
            Crashlytics.logException(ex);
          }

          Logger.e(ex, "");
        }
      });
    } catch (Exception ex) {
      ex.printStackTrace();
      // Here the failure is reported synchronously, before upload returns its empty id.
      if (listener != null) {
        listener.onFailure(ex, "upload failed");
      }
      if (!(ex instanceof IOException)
          && !(ex instanceof APIException)
          && !(ex instanceof HttpException)) {
        Crashlytics.logException(ex);
      }

      Logger.e(ex, "");
    }

    // Empty only when the first call threw; otherwise the decimal form of transferObserver.getId().
    return transferObserver != null ? "" + transferObserver.getId() : "";
  }
}
