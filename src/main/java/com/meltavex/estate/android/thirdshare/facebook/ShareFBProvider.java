/*
 * Process-wide bridge between the share activity and the code that started it. startShareActivity
 * sends a ShareModel to ShareFBActivity as the "bean" extra, and notifyResult turns the activity's
 * integer outcome into a call on the one stored callback.
 */
package com.meltavex.estate.android.thirdshare.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** 提供接口并转接回调 */
public class ShareFBProvider {
    private static ShareFBProvider instance;

    /**
     * The instance is created on first request and then shared, so the caller and the activity
     * reach the same stored callback.
     */
    public static ShareFBProvider getInstance() {
        if (instance == null) {
            instance = new ShareFBProvider();
        }
        return instance;
    }

    public void notifyResult(int result) {
        // 0 means success, 1 means cancel, and any other value, such as -1, means error; with no
        // callback set, the result is dropped.
        switch (result) {
            case 0:
                if (callback != null) {
                    callback.onSuccess();
                }
                break;
            case 1:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            default:
                if (callback != null) {
                    callback.onError();
                }
                break;
        }
    }

    public interface IFBShareCallback {
        void onSuccess();
        void onError();
        void onCancel();
    }
    private IFBShareCallback callback;

    public void setCallback(IFBShareCallback callback) {
        this.callback = callback;
    }

    public void startShareActivity(Context context, ShareModel model) {
        Intent intent = new Intent(context, ShareFBActivity.class);
        Bundle pack = new Bundle();
        pack.putSerializable("bean", model);
        intent.putExtras(pack);
        context.startActivity(intent);
    }

    public void clearCallback() {
        this.callback = null;
    }

}
