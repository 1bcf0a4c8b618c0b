// Stand-in for GSYVideoPlayer (not served): a player view with its play state. There is no
// decoder: starting play marks it playing and tells the callback it is prepared.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

public class GSYVideoView extends FrameLayout {
    protected String url;
    protected String playTag = "";
    protected int playPosition = -1;
    protected GSYSampleCallBack callBack;
    private boolean playing;
    private boolean fullscreen;

    public GSYVideoView(Context context) {
        super(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, String playTag, int playPosition) {
        this.url = url;
        this.playTag = playTag;
        this.playPosition = playPosition;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
    }

    public void startPlayLogic() {
        GSYVideoManager.instance().setCurrent(this, playPosition, playTag);
        playing = true;
        if (callBack != null) {
            callBack.onPrepared(url);
        }
    }

    public boolean isInPlayingState() {
        return playing;
    }

    public GSYVideoView getCurrentPlayer() {
        return this;
    }

    public void onVideoPause() {
        playing = false;
    }

    public void onVideoResume(boolean seek) {
        playing = url != null;
    }

    public void release() {
        playing = false;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (callBack != null) {
            if (fullscreen) {
                callBack.onEnterFullscreen(url);
            } else {
                callBack.onQuitFullscreen(url);
            }
        }
    }
}
