/*
 * Video message holder that opens the video player on tap. When only the full video file is
 * present, it extracts a thumbnail frame from that file for the base class to show.
 */
package com.meltavex.estate.uikit.session.viewholder;

import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.common.util.media.BitmapDecoder;
import com.meltavex.estate.uikit.session.activity.WatchVideoActivity;

public class MsgViewHolderVideo extends MsgViewHolderThumbBase {

    @Override
    protected void onItemClick() {
        WatchVideoActivity.start(context, message);
    }

    @Override
    protected String makeThumbPath(String path) {
        // The frame is written to the attachment's thumbnail save path. A failed extraction
        // returns null, which makes the base class show its default image.
        String thumbPath = ((VideoAttachment) message.getAttachment()).getThumbPathForSave();
        if (!BitmapDecoder.extractThumbnail(path, thumbPath)) {
            return null;
        }
        return thumbPath;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_video;
    }
}
