package com.meltavex.estate.android.thirdshare.facebook;

import android.content.Context;
import android.os.Build;

/**
 * Starts a Facebook link share and reports how it ended. share copies the four fields into a
 * ShareModel and, on API level 15 or higher, launches the share activity through the shared
 * provider. It then installs a callback that clears itself before passing success, error or cancel
 * on to the caller's callback.
 */
public class FBUtil {
    /**
     *
     * @param context      启动Activity用的context
     * @param callback     回调
     * @param contentUrl   分享的跳转url
     * @param title        分享的Title
     * @param imgUrl       分享的图片url
     * @param description  分享的描述
     */
    public static void share(Context context, IShareCallback callback, String contentUrl, String title, String imgUrl, String description) {
        ShareModel shareModel = new ShareModel();
        shareModel.contentUrl = contentUrl;
        shareModel.title = title;
        shareModel.imgUrl = imgUrl;
        shareModel.description = description;
        // Below API level 15 nothing is launched and the caller's callback is never invoked.
        if (Build.VERSION.SDK_INT >= 15)
        {
            doShare(shareModel, context, callback);
        }

    }

    private static void doShare(ShareModel model, Context context, final IShareCallback callback){
        final ShareFBProvider provider = ShareFBProvider.getInstance();
        provider.startShareActivity(context, model);
        // Each outcome first clears the provider's callback, so a later share's result cannot
        // reach this caller; success reports the network name "Facebook", and with a null caller
        // callback the result is simply dropped.
        provider.setCallback(new ShareFBProvider.IFBShareCallback() {
            @Override
            public void onSuccess() {
                provider.clearCallback();
                if (callback != null) {
                    callback.onSuccess("Facebook");
                }
            }

            @Override
            public void onError() {
                provider.clearCallback();
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onCancel() {
                provider.clearCallback();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public interface IShareCallback {
        void onSuccess(String shareNetName);
        void onError();
        void onCancel();
    }
}
