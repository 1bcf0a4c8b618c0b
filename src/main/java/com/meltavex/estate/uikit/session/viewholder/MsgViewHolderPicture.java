/*
 * Shows an image message through the shared thumbnail base and opens the full picture viewer on
 * tap.
 */
package com.meltavex.estate.uikit.session.viewholder;

import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.session.activity.WatchMessagePictureActivity;

/**
 * 图片消息展示
 */
public class MsgViewHolderPicture extends MsgViewHolderThumbBase {

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected void onItemClick() {
        WatchMessagePictureActivity.start(context, message);
    }

    @Override
    protected String makeThumbPath(String path) {
        return path;
    }
}
