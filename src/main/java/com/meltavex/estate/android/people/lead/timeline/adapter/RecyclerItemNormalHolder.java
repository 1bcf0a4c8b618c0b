/*
 * Holds one video page in a RecyclerView. The constructor finds the SampleCoverVideo player in the
 * row layout, and bindVideo configures it for a URL and a list position. One GSYVideoOptionBuilder
 * is kept per holder and reconfigured on every bind before it is applied to the player. The back
 * button clears the player's callbacks and then passes back navigation to the host activity.
 */
package com.meltavex.estate.android.people.lead.timeline.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.video.SampleCoverVideo;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class RecyclerItemNormalHolder extends RecyclerItemBaseHolder {
    SampleCoverVideo videoPlayer;
    ImageView coverView;
    protected Context context;
    GSYVideoOptionBuilder optionBuilder;

    public RecyclerItemNormalHolder(Context context, View v) {
        super(v);
        this.context = context;
        videoPlayer = (SampleCoverVideo) v.findViewById(R.id.video_item_player);
        coverView = new ImageView(context);
        optionBuilder = new GSYVideoOptionBuilder();
    }

    public SampleCoverVideo getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Every option is set again on each call, so a recycled holder takes the new URL and position;
     * setPlayPosition ties the player to this list position under the shared play tag.
     */
    public void bindVideo(int position, String videoUrl) {
        optionBuilder.setIsTouchWiget(false)
                .setUrl(videoUrl)
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setPlayTag("RecyclerView2List")
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setPlayPosition(position)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                    }
                }).build(videoPlayer);
        // The title and fullscreen controls are hidden, and the back button is kept visible as the
        // way out of the page.
        videoPlayer.getTitleTextView().setVisibility(View.GONE);

        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.loadCover(videoUrl, 0);

        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the callback first stops further player events from reaching the
                // listener set above. The context must be an Activity, or the cast throws
                // ClassCastException.
                GSYVideoView player = videoPlayer;
                if (player != null) {
                    player.setVideoAllCallBack(null);

                    ((Activity) context).onBackPressed();
                }
            }
        });
    }
}
