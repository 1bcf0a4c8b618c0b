// Stand-in for GSYVideoPlayer (not served): the one-player manager. It tracks which player plays
// which list position; there is no decoder, so nothing is rendered.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private GSYVideoView current;
    private int playPosition = -1;
    private String playTag = "";

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getPlayTag() {
        return playTag;
    }

    /** The player that starts playing becomes the current one; the previous one stops. */
    public void setCurrent(GSYVideoView player, int position, String tag) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
        playPosition = position;
        playTag = tag == null ? "" : tag;
    }

    /** Leaves full screen if the current player is in it; true when it was. */
    public static boolean backFromWindowFull(Context context) {
        GSYVideoView player = INSTANCE.current;
        if (player != null && player.isFullscreen()) {
            player.setFullscreen(false);
            return true;
        }
        return false;
    }

    public static void onPause() {
        if (INSTANCE.current != null) {
            INSTANCE.current.onVideoPause();
        }
    }

    public static void onResume(boolean seek) {
        if (INSTANCE.current != null) {
            INSTANCE.current.onVideoResume(seek);
        }
    }

    public static void releaseAllVideos() {
        if (INSTANCE.current != null) {
            INSTANCE.current.release();
        }
        INSTANCE.current = null;
        INSTANCE.playPosition = -1;
        INSTANCE.playTag = "";
    }
}
