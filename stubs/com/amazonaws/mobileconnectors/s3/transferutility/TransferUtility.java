// Stand-in for the AWS S3 TransferUtility (the SDK is served, but cloud storage can't be had: its S3 client
// has a fixed region and no endpoint setting): an upload copies the file into this machine's app storage,
// under s3/<bucket>/<key>, on a worker thread, and reports to the observer's listener on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger ids = new AtomicInteger();
    private final Context context;
    private final String defaultBucket;
    private final ExecutorService pool;
    private final Map<Integer, TransferObserver> records = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    TransferUtility(Context context, String defaultBucket, int threads) {
        this.context = context.getApplicationContext();
        this.defaultBucket = defaultBucket;
        this.pool = Executors.newFixedThreadPool(threads);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Where an uploaded object is kept on this machine. */
    public static File storedFile(Context context, String bucket, String key) {
        return new File(context.getFilesDir(), "s3/" + bucket + "/" + key);
    }

    public TransferObserver upload(String key, File file) {
        TransferObserver observer = new TransferObserver(ids.incrementAndGet(), defaultBucket, key, file, main);
        records.put(observer.getId(), observer);
        pool.execute(() -> {
            observer.changeState(TransferState.IN_PROGRESS);
            try {
                File stored = storedFile(context, defaultBucket, key);
                if (!stored.getParentFile().isDirectory() && !stored.getParentFile().mkdirs()) {
                    throw new IOException("can't make " + stored.getParent());
                }
                Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
                observer.progress(stored.length(), stored.length());
                observer.changeState(TransferState.COMPLETED);
            } catch (IOException | RuntimeException e) {
                observer.error(e);
                observer.changeState(TransferState.FAILED);
            }
        });
        return observer;
    }

    public boolean deleteTransferRecord(int id) {
        return records.remove(id) != null;
    }

    public static class Builder {
        private Context appContext;
        private String defaultBucket;
        private AWSConfiguration awsConfig;
        private TransferUtilityOptions options;

        protected Builder() {
        }

        /** The stand-in sends nothing through the S3 client. */
        public Builder s3Client(AmazonS3 s3) {
            return this;
        }

        public Builder context(Context context) {
            appContext = context;
            return this;
        }

        public Builder defaultBucket(String bucket) {
            defaultBucket = bucket;
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration config) {
            awsConfig = config;
            return this;
        }

        public Builder transferUtilityOptions(TransferUtilityOptions transferUtilityOptions) {
            options = transferUtilityOptions;
            return this;
        }

        public TransferUtility build() {
            if (appContext == null) {
                throw new IllegalArgumentException("Context is required please set using .context(applicationContext)");
            }
            String bucket = defaultBucket;
            if (bucket == null && awsConfig != null) {
                bucket = awsConfig.optJsonObject("S3TransferUtility").optString("Bucket", null);
            }
            return new TransferUtility(appContext, bucket,
                    options == null ? 1 : Math.max(1, options.getTransferThreadPoolSize()));
        }
    }
}
