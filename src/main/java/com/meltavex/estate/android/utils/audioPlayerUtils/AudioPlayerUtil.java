/*
 * Binder handed to bound clients, forwarding each playback call to the AudioPlayerService that
 * created it and skipping the call when no service is held. It also declares AudioStatusListener,
 * the interface the service uses to report preparation, progress, buffering, completion, errors
 * and pauses back to the client.
 */
package com.meltavex.estate.android.utils.audioPlayerUtils;

import android.os.Binder;

/**
 * 暴露公有方法
 * 供Activity调用，进行各种Service中支持的操作（音频播放相关的）
 */

public class AudioPlayerUtil extends Binder {
    private AudioPlayerService service;

    /**
     * Package-private, so only code in this package can create a binder.
     */
    AudioPlayerUtil(AudioPlayerService service){
        this.service = service;
    }
    //供Activity及其他对象的调用接口
    public void setSource(String url){
        //播放的音频地址
        if(null!=service){
            service.setSource(url);
        }
    }
    public void pausePlayback(){
        if(null != service){
            service.pausePlayback();
        }
    }

    public void resumePlayback(){
        if(null!=service){
            service.resumePlayback();
        }
    }

    public void setStatusListener(AudioStatusListener statusListener){
        if(null!=service){
            service.setStatusListener(statusListener);
        }
    }
    public void seekTo(int position){
        if(null != service){
            service.seekTo(position);
        }
    }

    public void stopPlayback(){
        if(null!=service){
            service.stopPlayback();
        }
    }

    //定义一个接口，回调通知注册监听的Activity，各种状态
    public interface AudioStatusListener{
        /**
         * Duration is in milliseconds, as returned by MediaPlayer.getDuration.
         */
        public void onPrepared(int duration);//在onPrepared中回调，准备由setSource发起
        /**
         * Called from the Timer thread every 10 ms while playing, so implementations that touch
         * views must switch to the main thread.
         */
        public void onProgressUpdate(int currentPosition);
        public void onBufferingUpdate(int percent);
        public void onCompleted();
        public void onError();
        public void onPaused();
    }

}
