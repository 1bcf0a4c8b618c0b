/*
 * Renders a message bubble whose content is a thumbnail of a file attachment, with an upload and
 * download progress overlay. bindContent picks a thumbnail source: first the stored thumb path,
 * then a thumb the subclass's makeThumbPath builds from the full file, and otherwise none.
 * loadThumb sizes the view through applyThumbSize before loading the image. refreshProgress then
 * sets the alert and progress views from the message and attachment status. findViews fills
 * thumbnail, progressCover, progressText and the inherited progressBar, so it must run before
 * bindContent uses them.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.common.ui.imageview.MsgThumbImageView;
import com.meltavex.estate.uikit.common.util.media.BitmapDecoder;
import com.meltavex.estate.uikit.common.util.media.ImageUtil;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.uikit.common.util.sys.ScreenUtil;

import java.io.File;

public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {

    protected MsgThumbImageView thumbnail;
    protected View progressCover;
    protected TextView progressText;

    // 缩略图最大尺寸
    public static int getThumbSize() {
        // The result is a truncated fraction of the screen width. For a 1080-pixel screen, 1080 ×
        // 0.515625 = 556.875, returned as 556. loadThumb uses it for both width and height, and
        // applyThumbSize uses it as the width bound.
        return (int) (ScreenUtil.screenWidth * 0.515625);
    }

    // 缩略图最小尺寸
    public static int getThumbHeight() {
        // For a 1080-pixel screen, 1080 × 0.2375 = 256.5, returned as 256. applyThumbSize passes
        // it as the second bound to ImageUtil.getThumbnailDisplaySize.
        return (int) (ScreenUtil.screenWidth * 0.2375);
    }

    /**
     * The view is resized before the image loads, so the image lands in a view of its final shape.
     * fromLargeImage is true only when the path came from makeThumbPath on the full file. A null
     * path, which makeThumbPath can return, falls back to the default image resource.
     */
    private void loadThumb(String path, boolean fromLargeImage) {
        applyThumbSize(path);
        if (path != null) {
            thumbnail.loadAsPath(fromLargeImage, path, message.getUuid(), getThumbSize(), getThumbSize(), getPlaceholderRes());
        } else {
            thumbnail.loadAsResource(R.drawable.nim_image_default, getPlaceholderRes());
        }
    }

    private int getPlaceholderRes() {
        // Incoming messages get the "from" placeholder and outgoing messages get the "to"
        // placeholder.
        return isIncoming() ? R.drawable.chat_photo_from : R.drawable.chat_photo_to;
    }

    private void refreshProgress() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        // The alert view is updated only when neither a local file nor a local thumbnail exists.
        // Once either path is set, this method leaves the alert view's visibility unchanged.
        if (TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getThumbPath())) {
            if ((message.getAttachStatus() == AttachStatusEnum.fail)
                    || (message.getStatus() == MsgStatusEnum.fail)) {
                alertView.setVisibility(View.VISIBLE);
            } else {
                alertView.setVisibility(View.GONE);
            }
        }

        // Progress shows for any message still sending, but for incoming messages only while the
        // attachment is transferring. The percent text comes from the adapter's progress for this
        // message.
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

    private void applyThumbSize(String path) {
        // Bounds stay null when there is no path or when decoding yields no bounds. In that case
        // the attachment's stored width and height are used instead.
        int[] bounds = null;
        if (path != null) { // 已下载，直接读取图片大小
            bounds = BitmapDecoder.decodeBound(new File(path));
        }

        if (bounds == null) { // 读取失败时使用附件中的宽高
            // Only image and video attachments supply dimensions here. For any other message type
            // bounds stays null, and the view keeps its current size.
            if (message.getMsgType() == MsgTypeEnum.image) {
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                bounds = new int[] { attachment.getWidth(), attachment.getHeight() };
            } else if (message.getMsgType() == MsgTypeEnum.video) {
                VideoAttachment attachment = (VideoAttachment) message.getAttachment();
                bounds = new int[] { attachment.getWidth(), attachment.getHeight() };
            }
        }

        if (bounds != null) {
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getThumbSize(),
                    getThumbHeight());
            // When ImageUtil reports the file at path as rotated, the fitted width and height are
            // swapped before the view is sized.
            if(ImageUtil.isRotated(path)){
                setViewSize(imageSize.height, imageSize.width, thumbnail);
            }else{
                setViewSize(imageSize.width, imageSize.height, thumbnail);
            }
        }
    }

    protected abstract String makeThumbPath(String path);

    @Override
    protected void bindContent() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment.getPath();
        String thumbPath = attachment.getThumbPath();

        // The attachment's own thumbnail wins over the full file, and the full file wins over the
        // default image.
        if (!TextUtils.isEmpty(thumbPath)) {
            loadThumb(thumbPath, false);
        } else if (!TextUtils.isEmpty(path)) {
            loadThumb(makeThumbPath(path), true);
        } else {
            loadThumb(null, false);

            // A download is requested only when nothing local exists and the attachment status is
            // transferred or default. Failed and in-progress transfers are therefore not restarted
            // by a bind.
            if (message.getAttachStatus() == AttachStatusEnum.transferred
                    || message.getAttachStatus() == AttachStatusEnum.def) {
                downloadAttachmentIfNeeded();
            }
        }

        // This runs on every source path, including the one that starts a download, so the overlay
        // shows the status current at bind time.
        refreshProgress();
    }

    @Override
    protected void findViews() {
        thumbnail = (MsgThumbImageView) findView(R.id.message_item_thumb_thumbnail);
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
