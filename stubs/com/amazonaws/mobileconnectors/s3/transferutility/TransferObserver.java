// Stand-in for the AWS S3 TransferObserver (see TransferUtility here): one transfer's state, told to its
// listener on the main thread; a state reached before a listener is set is told when it is set.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;

import java.io.File;

public class TransferObserver {
    private final int id;
    private final Handler main;
    private TransferListener transferListener;
    private TransferState told;
    private volatile TransferState transferState = TransferState.WAITING;

    TransferObserver(int id, String bucket, String key, File file, Handler main) {
        this.id = id;
        this.main = main;
    }

    public int getId() {
        return id;
    }

    public void setTransferListener(TransferListener listener) {
        main.post(() -> {
            transferListener = listener;
            tell(transferState);
        });
    }

    void changeState(TransferState state) {
        transferState = state;
        main.post(() -> tell(state));
    }

    void progress(long current, long total) {
        main.post(() -> {
            if (transferListener != null) {
                transferListener.onProgressChanged(id, current, total);
            }
        });
    }

    void error(Exception e) {
        main.post(() -> {
            if (transferListener != null) {
                transferListener.onError(id, e);
            }
        });
    }

    /** Tells a state once, none before the first change and none after the end. */
    private void tell(TransferState state) {
        boolean ended = told == TransferState.COMPLETED || told == TransferState.FAILED;
        if (transferListener != null && state != told && state != TransferState.WAITING && !ended) {
            told = state;
            transferListener.onStateChanged(id, state);
        }
    }
}
