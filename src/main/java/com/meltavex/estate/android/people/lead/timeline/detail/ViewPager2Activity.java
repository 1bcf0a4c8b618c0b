/*
 * Shows a list of image and video items full screen, paged horizontally through ViewPager2 and
 * ViewPagerAdapter, starting at the index passed to launch. Players are reached through the
 * RecyclerView that ViewPager2 holds as child 0, and its RecyclerItemNormalHolder view holders.
 * Each page change pauses the last video page and records the new page if it is a video. The start
 * page plays once the first layout has run. Back, pause, resume and destroy are forwarded to
 * GSYVideoManager.
 */
package com.meltavex.estate.android.people.lead.timeline.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.timeline.adapter.RecyclerItemNormalHolder;
import com.meltavex.estate.android.people.lead.timeline.adapter.ViewPagerAdapter;
import com.meltavex.estate.android.people.lead.timeline.model.ImgVideoModel;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.video.SampleCoverVideo;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2Activity extends BaseActivity {

    // ViewPager
    private ViewPager2 viewPager;

    /**
     * Index of the last selected video item. It starts at 0, so the first selection pauses
     * position 0 if a player there is playing.
     */
    private int lastVideoPosition;

    // ViewPager适配器
    private ViewPagerAdapter adapter;

    // ViewPager启动位置
    private int startPosition;
    private List<ImgVideoModel> mediaList;

    /**
     * The items go into the intent as a new ArrayList under "data", with the start index under
     * "position".
     */
    public static void launch(Context context, int startPosition, List<ImgVideoModel> mediaList) {
        Intent intent = new Intent(context, ViewPager2Activity.class);
        intent.putExtra("position", startPosition);
        intent.putExtra("data", new ArrayList<ImgVideoModel>(mediaList));
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // When a player is in window fullscreen, back leaves fullscreen and the activity stays
        // open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager2);
        viewPager = findViewById(R.id.view_pager2);
        // Defaults to the first item when no "position" extra is present.
        startPosition = getIntent().getIntExtra("position", 0);
        mediaList = getIntent().getParcelableArrayListExtra("data");
        adapter = new ViewPagerAdapter(this, mediaList);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Pauses the last video page on every selection, even when the new page is an
                // image.
                pauseVideoAt(lastVideoPosition);
                // Only items of type 1 are handled as videos here, both for tracking and for
                // autoplay.
                if (1 == mediaList.get(position).getItemType()) {
                    lastVideoPosition = position;

                    // When the shared manager is playing another position under the tag
                    // "RecyclerView2List", the new page's fullscreen button is rebound.
                    int playPosition = GSYVideoManager.instance().getPlayPosition();
                    if (playPosition >= 0 && GSYVideoManager.instance().getPlayTag().equals("RecyclerView2List") &&
                            position != playPosition) {
                        bindFullscreenButton(position);
                    }
                }
            }
        });
        viewPager.setCurrentItem(startPosition, false);
        // Deferred until after layout because findViewHolderForAdapterPosition returns null before
        // the page's holder exists, and playVideoAt would then do nothing.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (1 == mediaList.get(startPosition).getItemType()) {
                    playVideoAt(startPosition);
                }
            }
        });
    }

    private void bindFullscreenButton(int position) {
        // A page whose holder is not laid out is skipped.
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            final SampleCoverVideo videoPlayer = ((RecyclerItemNormalHolder) viewHolder).getVideoPlayer();
            videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens window fullscreen in this activity.
                    videoPlayer.startWindowFullscreen(ViewPager2Activity.this, false, true);
                }
            });
        }
    }

    private void pauseVideoAt(int position) {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        // A holder of another type, such as an image page, is ignored.
        if (viewHolder != null && viewHolder instanceof RecyclerItemNormalHolder) {
            final SampleCoverVideo videoPlayer = ((RecyclerItemNormalHolder) viewHolder).getVideoPlayer();
            // Pauses only a player that is currently playing.
            if (videoPlayer.getCurrentPlayer().isInPlayingState()) {
                videoPlayer.onVideoPause();
            }
        }
    }

    private void playVideoAt(int position) {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            final SampleCoverVideo videoPlayer = ((RecyclerItemNormalHolder) viewHolder).getVideoPlayer();
            //开始播放
            videoPlayer.startPlayLogic();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming the activity pauses and resumes playback in the shared video
        // manager.
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player held by the shared video manager when the activity is destroyed.
        GSYVideoManager.releaseAllVideos();
    }
}
