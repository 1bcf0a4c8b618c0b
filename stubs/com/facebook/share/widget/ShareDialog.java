// Stand-in for facebook-share's ShareDialog (the served 5.15.3 is built on android.support): shares a link
// through Facebook's web sharer page, opened for a result; RESULT_OK reports success, anything else a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    static final int REQUEST_CODE = 0xface;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public static void show(Activity activity, ShareLinkContent content) {
        new ShareDialog(activity).show(content);
    }

    public void show(ShareLinkContent content) {
        Uri.Builder sharer = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon();
        if (content.getContentUrl() != null) {
            sharer.appendQueryParameter("u", content.getContentUrl().toString());
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, sharer.build()), REQUEST_CODE);
    }
}
