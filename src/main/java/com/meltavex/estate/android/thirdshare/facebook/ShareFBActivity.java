package com.meltavex.estate.android.thirdshare.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;

/**
 * Screen that shows the Facebook share dialog for the ShareModel passed in the "bean" extra and
 * turns the dialog's outcome into a result code on the shared provider. onCreate registers the
 * outcome callback with a callback manager, builds link content from the non-empty model fields
 * and shows the dialog. onActivityResult passes every activity result on to that manager. Each
 * outcome reports its code and then finishes the activity.
 */
public class ShareFBActivity extends BaseActivity {
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result to the callback manager is how the Facebook SDK delivers a dialog's
        // answer to callbacks registered with that manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ShareModel shareModel = (ShareModel) intent.getSerializableExtra("bean");
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            ShareFBProvider provider = ShareFBProvider.getInstance();

            @Override
            public void onSuccess(Sharer.Result result) {
                // The codes follow ShareFBProvider.notifyResult: 0 is success, 1 is cancel, and -1
                // falls into its default error branch.
                provider.notifyResult(0);
                finish();
            }

            @Override
            public void onCancel() {
                provider.notifyResult(1);
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                provider.notifyResult(-1);
                finish();
            }
        });
        // Only non-empty fields are set on the builder, so both the empty-string defaults and null
        // values are skipped; when link content cannot be shown, no dialog appears and no result
        // code is sent.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            if (!TextUtils.isEmpty(shareModel.title)) {
                builder.setContentTitle(shareModel.title);
            }
            if (!TextUtils.isEmpty(shareModel.description)) {
                builder.setContentDescription(shareModel.description);
            }
            if (!TextUtils.isEmpty(shareModel.contentUrl)) {
                builder.setContentUrl(Uri.parse(shareModel.contentUrl));
            }
            if (!TextUtils.isEmpty(shareModel.imgUrl)) {
                builder.setImageUrl(Uri.parse(shareModel.imgUrl));
            }
            ShareDialog.show(this, builder.build());
        }

    }
}
