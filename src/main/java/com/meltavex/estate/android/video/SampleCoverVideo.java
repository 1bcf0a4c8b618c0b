package com.meltavex.estate.android.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The timeline's video player: the standard player with a cover image shown before playback.
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {
    private final ImageView coverImage;

    public SampleCoverVideo(Context context) {
        this(context, null);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, 0);
    }

    /**
     * Shows the video's first frame as the cover, or res while it loads.
     */
    public void loadCover(String url, int res) {
        Glide.with(getContext()).load(url).placeholder(res).into(coverImage);
    }
}
