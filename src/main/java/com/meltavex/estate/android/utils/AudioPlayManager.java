/*
 * Streams audio from a URL through one reusable MediaPlayer and reports playback to a single
 * OnPlayAudioListener. play() loads the stream asynchronously. MediaPlayer's callbacks all come
 * back to this object, which then starts playback, marks it prepared and begins a once-per-second
 * progress poll on the main looper. A Wi-Fi lock is held while a stream loads and is dropped on
 * pause, full buffering or release(). After release() the next play() rebuilds the player, but the
 * listener must be set again.
 */
package com.meltavex.estate.android.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class AudioPlayManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener ,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnSeekCompleteListener{
    /**
     * Main-looper handler, so progressRunnable and the listener calls it makes run on the UI
     * thread.
     */
    private Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * Last played fraction, 0 to 1, written by progressRunnable and compared against the buffering
     * percent.
     */
    private float progress;

    private OnPlayAudioListener listener;
    private String currentUrl;
    /**
     * True only between onPrepared and the next reset, error or release; it lets a paused same-URL
     * play() resume without reloading.
     */
    private boolean prepared;

    private WifiManager.WifiLock wifiLock ;
    private final WifiManager wifiManager;
    public AudioPlayManager(Context context){
        handler = new Handler(Looper.getMainLooper());
        wifiManager=(WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 开始播放
     * @param audioUrl 播放URL
     */
    public void play(String audioUrl){
        // The player is created lazily and kept across URLs, and reset() below reuses it.
        if (mediaPlayer==null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        }

        // audioUrl must be non-null here. For the same URL, a playing player is left alone and a
        // prepared but paused one resumes; a same URL that is still preparing falls through and
        // restarts loading.
        if (audioUrl.equals(currentUrl)){
            if (mediaPlayer.isPlaying()){
                return;
            }
            if (prepared){
                mediaPlayer.start();
                handler.post(progressRunnable);
                return;
            }
        }

        // Reset returns the player to idle so setDataSource is allowed, and the old progress poll
        // is stopped.
        this.mediaPlayer.reset();
        prepared = false;
        handler.removeCallbacks(progressRunnable);
        currentUrl = audioUrl;
        try {
            //开始下载音频之前要持有wifi锁
            if (wifiLock == null){
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,Math.random()+"lock");
            }
            if (!wifiLock.isHeld()){
                wifiLock.acquire();
            }

            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
            // These listener calls fire as soon as loading is queued, before MediaPlayer's own
            // onPrepared arrives.
            if (listener != null){
                listener.onPrepared();
                listener.onStart();
            }
        } catch (IOException e) {
            if (listener != null){
                listener.onError(e);
            }
        }
    }


    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: position 30000 ms of 120000 ms gives progress 0.25.
            int currentPosition = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            progress = currentPosition * 1F / duration;
            if (listener != null){
                listener.onProgress(duration,progress);
            }
            // Reschedules itself every second until pause, completion or release removes it.
            handler.postDelayed(this,1000);
        }
    };

    /**
     * 暂停播放
     */
    public void pause(){
        // Dropping the reference means the next play() creates a new lock.
        if (wifiLock != null && wifiLock.isHeld()){
            wifiLock.release();;
            wifiLock = null;
        }

        if (mediaPlayer != null){
            mediaPlayer.pause();
        }

        if (listener != null){
            listener.onPause();
        }

        handler.removeCallbacks(progressRunnable);
    }

    /**
     * 是否正在播放
     * @return true:正在播放
     */
    public boolean isPlaying(){

        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 释放资源
     */
    public void release(){
        listener = null;
        currentUrl = null;

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (wifiLock != null && wifiLock.isHeld()){
            wifiLock.release();;
            wifiLock = null;
        }
        prepared = false;
        // Clears every pending callback on this handler, including the progress poll.
        handler.removeCallbacksAndMessages(null);
    }

    public void seekTo(int percent){
        if (mediaPlayer != null){
            // Example: duration 200000 ms and percent 25 seek to 50000 ms.
            mediaPlayer.seekTo((int) (mediaPlayer.getDuration()*percent*1.0f/100));
        }
    }

    public void setOnPlayAudioListener(OnPlayAudioListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts by itself once preparation finishes, and the duration is reported from
        // here.
        mediaPlayer.start();
        if (listener != null){
            listener.onDuration(mediaPlayer.getDuration());
        }
        prepared = true;
        handler.post(progressRunnable);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        // -1004 and -110 are MediaPlayer's I/O and timeout errors. prepared is cleared first, so
        // play() resets and reloads the same URL. Returning true there keeps MediaPlayer from
        // calling onCompletion; other errors return false, which makes MediaPlayer call it.
        if (extra == -1004 || extra== -110){//无网络或请求超时
            play(currentUrl);
            return true;
        }

        //播放错误处理
        if (listener != null){
            // Non-network errors reach the listener with MediaPlayer's what and extra codes.
            listener.onError(new AudioException(what,extra));
        }
        return false;
    }

    /**
     * 缓冲进度监听，是流式播放时进度
     * @param mp
     * @param percent
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        if (listener != null){
            listener.onBufferingUpdate(percent);

            // Example: progress 0.4 against 35 percent buffered gives 40 >= 35, so playback has
            // caught up and onStart signals waiting; when buffering is ahead, onSeekComplete is
            // sent instead.
            if (progress * 100 >= percent){//播放到缓冲进度，等待缓冲
                listener.onStart();
            }else{//通知完成拖动事件
                listener.onSeekComplete();
            }
        }
        // Once the whole stream is buffered, the Wi-Fi lock is let go.
        if (percent == 100){
            if (wifiLock != null && wifiLock.isHeld()){
                wifiLock.release();;
                wifiLock = null;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        handler.removeCallbacks(progressRunnable);
        if (listener != null){
            // Reports a final progress of 1 so the end shows even between one-second polls.
            listener.onProgress(mp.getDuration(),1);
            listener.onFinish();
        }
    }

    /**
     * 监听音频播放
     */
    public interface OnPlayAudioListener{
        void onProgress(long allTime, float progress);
        void onDuration(long allTime);
        void onStart();
        void onPause();
        void onFinish();

        void onBufferingUpdate(int percent);
        void onPrepared();
        void onError(Exception e);
        void onSeekComplete();
    }
    public interface OnGetDurationListener{

    }

    /**
     * Carries MediaPlayer's error codes to the listener unchanged.
     */
    public static class AudioException extends Exception{
        public int what;
        public int extra;
        public AudioException(int what,int extra){
            this.what = what;
            this.extra = extra;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener!=null){
            listener.onSeekComplete();
        }
    }
}
