package com.meltavex.estate.uikit.common.media.audioplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/** Plays one Playable at a time with MediaPlayer and reports progress to a listener. */
public class BaseAudioControl {
    private static final long PROGRESS_INTERVAL = 500;

    public interface AudioControlListener {
        void onAudioControllerReady(Playable playable);

        void exit(Playable playable);

        void updatePlayingProgress(Playable playable, long currPosition);
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected AudioControlListener audioControlListener;
    protected Playable currentPlayable;
    private MediaPlayer player;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && currentPlayable != null) {
                if (audioControlListener != null) {
                    audioControlListener.updatePlayingProgress(currentPlayable, player.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AudioControlListener getAudioControlListener() {
        return audioControlListener;
    }

    public void setAudioControlListener(AudioControlListener listener) {
        this.audioControlListener = listener;
    }

    public boolean isPlayingAudio() {
        return player != null;
    }

    protected boolean play(Playable playable) {
        stopAudio();
        currentPlayable = playable;
        player = new MediaPlayer();
        try {
            player.setDataSource(playable.getPath());
            player.setOnCompletionListener(mp -> onCompletion());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            stopAudio();
            return false;
        }
        if (audioControlListener != null) {
            audioControlListener.onAudioControllerReady(playable);
        }
        handler.post(progress);
        return true;
    }

    protected void onCompletion() {
        stopAudio();
    }

    public void stopAudio() {
        handler.removeCallbacks(progress);
        Playable was = currentPlayable;
        if (player != null) {
            player.release();
            player = null;
        }
        currentPlayable = null;
        if (was != null && audioControlListener != null) {
            audioControlListener.exit(was);
        }
    }
}
