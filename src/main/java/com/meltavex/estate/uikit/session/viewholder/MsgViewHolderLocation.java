/*
 * Shows a location message as a map-style thumbnail with the address on a strip over it, and opens
 * a map screen on tap. bindContent sizes the thumbnail from half the screen width, sizes the
 * address strip to a fraction of that height, and loads a fixed background drawable through a
 * direction-specific bubble mask.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.content.Intent;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.location.GoogleMapShowActivity;
import com.meltavex.estate.android.chat.location.LocationTransferModel;
import com.meltavex.estate.uikit.common.ui.imageview.MsgThumbImageView;
import com.meltavex.estate.uikit.common.util.media.ImageUtil;
import com.meltavex.estate.uikit.common.util.sys.ScreenUtil;

/**
 * 地理位置信息的展示
 */

public class MsgViewHolderLocation extends MsgViewHolderBase {

    public MsgThumbImageView thumbImage;
    public TextView addressView;


    public static int getThumbnailWidth() {
        // Example: a screen 1080 pixels wide gives a thumbnail width of 540 pixels.
        return (int) (0.5 * ScreenUtil.screenWidth);
    }

    /**
     * 根据消息方向选择不同的mask
     */
    private int getBubbleMaskResId() {
        // The mask is chosen on every bind, so the same holder can show either direction.
        return isIncoming() ? R.drawable.chat_from_photo_mask : R.drawable.chat_to_photo_mask;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_location;
    }

    @Override
    protected void onItemClick() {
        LocationAttachment attachment = (LocationAttachment)message.getAttachment();

        LocationTransferModel transferModel = new LocationTransferModel(
                attachment.getLatitude(),attachment.getLongitude(), attachment.getAddress());
        Intent intent = new Intent(context, GoogleMapShowActivity.class);
        // GoogleMapShowActivity must read the model under this same extra key, spelling included.
        intent.putExtra("show_location_varible",transferModel);
        context.startActivity(intent);
    }

    @Override
    protected void bindContent() {
        LocationAttachment attachment = (LocationAttachment) message.getAttachment();
        addressView.setText(attachment.getAddress());
        int[] bounds = ImageUtil.getBoundWithLength(
                getThumbnailWidth(), R.drawable.nim_location_bk, true);
        int width = bounds[0];  // 缩略图大小
        int height = bounds[1];
        setViewSize(width, height, thumbImage);

        double ratio = 0.38; // 缩略图中文字条的高度比例
        // Example: a thumbnail 400 pixels high gives an address strip 152 pixels high, at the full
        // thumbnail width.
        setViewSize(width, (int)(ratio * height), addressView);

        thumbImage.loadAsResource(R.drawable.nim_location_bk, getBubbleMaskResId());
    }

    @Override
    protected void findViews() {
        thumbImage = (MsgThumbImageView) view.findViewById(R.id.message_item_location_image);
        addressView = (TextView) view.findViewById(R.id.message_item_location_address);
    }
}
