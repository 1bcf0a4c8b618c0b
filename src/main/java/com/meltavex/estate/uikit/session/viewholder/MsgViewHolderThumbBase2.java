/*
 * Renders a thumbnail message bubble by loading the attachment's remote URL with Glide and sizing
 * the image view from the decoded bitmap. It shows the same progress and alert overlay as the
 * path-based thumbnail holder. bindContent starts the load, which is asynchronous, and refreshes
 * progress right away, so the overlay is set while the image is still loading. findViews must run
 * first to fill thumbnail, progressCover, progressText and the inherited progressBar.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapThumbnailImageViewTarget;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.common.util.media.ImageUtil;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.uikit.common.util.sys.ScreenUtil;

public abstract class MsgViewHolderThumbBase2 extends MsgViewHolderBase {

    protected ImageView thumbnail;
    protected View progressCover;
    protected TextView progressText;


    // 缩略图最大尺寸
    public static int getThumbSize() {
        // The width is truncated, for example 556 for a 1080-pixel screen. bindContent passes it
        // to loadImage as maxWidth.
        return (int) (ScreenUtil.screenWidth * 0.515625);
    }

    // 缩略图最小尺寸
    public static int getThumbHeight() {
        // For example, this returns 256 for a 1080-pixel screen. bindContent passes it to
        // loadImage as maxHeight.
        return (int) (ScreenUtil.screenWidth * 0.2375);
    }

    private void refreshProgress() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        // Alert visibility changes only while neither a local file nor a local thumbnail path
        // exists, even though this holder loads from the URL.
        if (TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getThumbPath())) {
            if ((message.getAttachStatus() == AttachStatusEnum.fail)
                    || (message.getStatus() == MsgStatusEnum.fail)) {
                alertView.setVisibility(View.VISIBLE);
            } else {
                alertView.setVisibility(View.GONE);
            }
        }

        if (message.getStatus() == MsgStatusEnum.sending
                || (isIncoming() && message.getAttachStatus() == AttachStatusEnum.transferring)) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(StringUtil.getPercentString(getAdapter().getProgress(message)));
        } else {
            progressCover.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

    public void loadImage(Context context, String url, final ImageView imageView, long modifiedTime, final int maxWidth, final int maxHeight) {
        // modifiedTime goes to Glide's frame option, which selects the video frame at that time in
        // microseconds. The default image serves as both the placeholder and the error image.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.nim_image_default)
                .error(R.drawable.nim_image_default)
                .frame(modifiedTime)
                .fitCenter()
                .dontAnimate();
        // setResource is overridden without calling super. The view is first resized to the
        // bitmap's fitted display size, and then the bitmap is set directly. A null bitmap leaves
        // the view as it was.
        Glide.with(context).asBitmap().load(url).apply(options).into(new BitmapThumbnailImageViewTarget(imageView)  {
            @Override
            protected void setResource(Bitmap bitmap) {

                if(bitmap != null) {
                    ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bitmap.getWidth(), bitmap.getHeight(),
                            maxWidth, maxHeight);
                    setViewSize(imageSize.width, imageSize.height, imageView);
                    imageView.setImageBitmap(bitmap);

                }

            }
        });
    }

    @Override
    protected void bindContent() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String url = attachment.getUrl();
        // The frame time is fixed at 1000. The local path and the thumbnail path are not used by
        // this holder.
        loadImage(context, url, thumbnail, 1000, getThumbSize(), getThumbHeight());
        refreshProgress();
    }

    @Override
    protected void findViews() {
        thumbnail = (ImageView) findView(R.id.message_item_thumb_thumbnail);
        progressBar = (ProgressBar) findView(R.id.message_item_thumb_progress_bar);
        progressCover = findView(R.id.message_item_thumb_progress_cover);
        progressText = (TextView) findView(R.id.message_item_thumb_progress_text);
    }

    @Override
    protected int getIncomingBackgroundRes() {
        return 0;
    }

    @Override
    protected int getOutgoingBackgroundRes() {
        return 0;
    }
}
