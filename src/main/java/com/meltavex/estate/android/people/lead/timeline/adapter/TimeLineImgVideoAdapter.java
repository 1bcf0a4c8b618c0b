/*
 * Binds timeline media thumbnails in a list with two row types. Type 0 rows use the image layout
 * and load the URL as a picture. Type 1 rows use the video layout and load a frame of the video.
 * Both go through GlideUtil.
 */
package com.meltavex.estate.android.people.lead.timeline.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.timeline.model.ImgVideoModel;
import com.meltavex.estate.android.utils.GlideUtil;

import java.util.List;

public class TimeLineImgVideoAdapter extends BaseMultiItemQuickAdapter<ImgVideoModel, BaseViewHolder> {
    private AppCompatActivity activity;

    public TimeLineImgVideoAdapter(AppCompatActivity activity, List<ImgVideoModel> data) {
        super(data);
        this.activity = activity;

        // item type 0: image, 1: video
        addItemType(0, R.layout.item_timeline_img);
        addItemType(1, R.layout.item_timeline_video);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ImgVideoModel item) {
        // Both layouts must contain an ImageView with the id R.id.iv; convert loads nothing for
        // any other item type.
        ImageView imageView = helper.getView(R.id.iv);
        String url = item.getUrl();

        switch (item.getItemType()) {
            case 0:
                GlideUtil.loadImage(getContext(), url, imageView);
                break;
            case 1:
                GlideUtil.loadVideoThumbnail(getContext(), url, imageView);
                break;
        }
    }
}
