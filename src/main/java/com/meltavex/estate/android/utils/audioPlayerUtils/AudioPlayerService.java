/*
 * Runs one MediaPlayer inside a locally bound service and turns its callbacks into calls on a
 * single AudioStatusListener. A client binds, gets an AudioPlayerUtil from onBind, sets the
 * listener, then calls setSource to prepare asynchronously and resumePlayback to start. If
 * preparation has not finished, startOnPrepared makes onPrepared start playback instead. While
 * playing, a Timer task polls the position every 10 ms and reports it. Failures report onError and
 * clear the player field, so the next resumePlayback prepares a fresh player; the call broadcasts
 * registered in onCreate pause playback.
 */
package com.meltavex.estate.android.utils.audioPlayerUtils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

//继承Service类，绑定一个本地服务，提供给Activity操作与获得MediaPlayer的状态
public class AudioPlayerService extends Service  implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener
        ,MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener{

        /**
         * Last accepted URL. It is static, so it is shared by every instance and outlives a
         * destroyed service. prepareSource reads it, and resumePlayback does nothing while it is
         * empty.
         */
        private static String currentUrl;
        private MediaPlayer mediaPlayer;
        /**
         * Created by startProgressTimer and torn down together with progressTask by
         * stopProgressTimer; both are null while no progress polling runs.
         */
        private Timer progressTimer;
        private TimerTask progressTask;
        private AudioPlayerUtil.AudioStatusListener statusListener;
        /**
         * Set on MEDIA_INFO_BUFFERING_START together with savedPosition, and consumed on
         * MEDIA_INFO_BUFFERING_END.
         */
        private boolean isBuffering;
        private int savedPosition;
        /**
         * Whether onPrepared should start playback itself. setSource clears it; resumePlayback
         * sets it when the player is absent or still preparing.
         */
        private boolean startOnPrepared;
        /**
         * False from prepareSource until onPrepared; resumePlayback only calls start while it is
         * true.
         */
        private boolean isPrepared;

        @Override
        public void onCreate() {
            super.onCreate();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.meltavex.estate.android.out_going_call_action");
            intentFilter.addAction("com.meltavex.estate.android.received_call_action");
            intentFilter.addAction("com.meltavex.estate.android.call_off_hook_action");
            // Must stay paired with unregisterReceiver in onDestroy. The call actions are the app's
            // own (PhoneReceiver), so from Android 14 (target 34) it must say so, or this throws.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, and the
                // flag exists only from API 33, hence the version check.
                registerReceiver(callStateReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(callStateReceiver, intentFilter);
            }

        }

        /**
         * Pauses playback on any of the three call actions; a null intent or empty action is
         * ignored.
         */
        private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(null == intent || TextUtils.isEmpty(intent.getAction())){
                    return;
                }
                String action = intent.getAction();
                if("com.meltavex.estate.android.out_going_call_action".equals(action)
                        || "com.meltavex.estate.android.received_call_action".equals(action)
                        || "com.meltavex.estate.android.call_off_hook_action".equals(action)) {
                    pausePlayback();
                }
            }
        };

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Needed because onCreate registered the receiver; unregistering a receiver that is
            // not registered throws IllegalArgumentException.
            unregisterReceiver(callStateReceiver);
            stopProgressTimer();
            releaseMediaPlayer();
            // Clearing the listener stops any later callback from reaching a client after
            // destruction.
            if(null != statusListener){
                this.statusListener = null;
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Dropping the field makes the next resumePlayback build and prepare a new player.
            if(null != mediaPlayer){
                mediaPlayer = null;
            }
            if(null != statusListener){
                statusListener.onError();
            }
            stopProgressTimer();
            // Returning false tells MediaPlayer the error was not handled, so it goes on to call
            // onCompletion.
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what){
                // Remembers where playback stood when buffering began, or 0 if it was not playing.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    isBuffering = true;
                    if(mediaPlayer.isPlaying()){
                        savedPosition = mediaPlayer.getCurrentPosition();
                    }else{
                        savedPosition = 0;
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // Acts only if the buffering start was seen and the player still plays; for
                    // example, buffering that began at 42000 ms moves playback back to 42000 ms
                    // once data arrives.
                    if(isBuffering && mediaPlayer.isPlaying()){
                        mediaPlayer.seekTo(savedPosition);
                        isBuffering = false;
                    }
                    break;
            }
            // Returning true marks every info event as handled.
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            isPrepared = true;
            if(null != statusListener){
                // Duration in milliseconds is reported on every preparation, whether or not
                // playback then starts.
                statusListener.onPrepared(mp.getDuration());
            }
            // Set by resumePlayback when start was requested before preparation finished.
            if(startOnPrepared){
                if(null != mediaPlayer){
                    mediaPlayer.start();
                    startProgressTimer();
                }
            }
        }

        private void stopProgressTimer(){
            if(null != progressTask){
                progressTask.cancel();
                progressTask = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }

        private void createProgressTask(){
            // Runs on the Timer thread. The field is copied to a local so a null assignment from
            // the main thread cannot land between the check and the use; a player released
            // meanwhile throws IllegalStateException, which is caught.
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        MediaPlayer player = mediaPlayer;
                        if (null != player && player.isPlaying()) {
                            int currentPosition = player.getCurrentPosition();
                            if (null != statusListener) {
                                statusListener.onProgressUpdate(currentPosition);
                            }
                        }
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }

                }
            };
        }
        /**
         * All five callbacks go to this service, and looping is off so completion fires at the end
         * of the track.
         */
        private void initMediaPlayer(){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
        }
        private void prepareSource(){
            // reset returns an existing player to the idle state that setDataSource requires; when
            // there is no player, a new one is built instead.
            isPrepared = false;
            if(mediaPlayer == null){
                initMediaPlayer();
            }else {
                mediaPlayer.reset();
            }
            try {

                mediaPlayer.setDataSource(currentUrl);
                // prepareAsync returns at once; onPrepared or onError follows later.
                mediaPlayer.prepareAsync();//异步准备

            } catch (IOException e) {
                e.printStackTrace();
                if(null != statusListener){
                    statusListener.onError();
                }
                // Releasing here leaves the field null, so the next resumePlayback starts over
                // with prepareSource.
                releaseMediaPlayer();
            }
        }
        private void releaseMediaPlayer(){
            if(null != mediaPlayer){
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        private void startProgressTimer(){
            if(progressTimer == null){
                progressTimer = new Timer();
            }
            // Any earlier task is cancelled before a new one is made, so at most one task polls.
            // The new task runs at once and then every 10 ms, about 100 updates per second.
            if(null != progressTask){
                progressTask.cancel();
                progressTask = null;
            }
            createProgressTask();
            progressTimer.schedule(progressTask, 0, 10);
        }

        public void setSource(String url){
            // Empty URLs are ignored.
            if(TextUtils.isEmpty(url)){//判断是否为空
                return;
            }
            // A new URL discards the old player, while the same URL reuses it after reset. Either
            // way playback waits for resumePlayback.
            if(TextUtils.isEmpty(currentUrl) || !currentUrl.equals(url)){
                currentUrl = url;
                releaseMediaPlayer();
            }
            startOnPrepared = false;
            prepareSource();//准备数据源
        }

        //暂停播放
        public void pausePlayback(){
            // The timer stops first, so no progress is reported while paused. A pause in an
            // illegal state reports onError and releases the player.
            stopProgressTimer();
            if(mediaPlayer != null){
                try {
                    mediaPlayer.pause();
                    if(null != statusListener){
                        statusListener.onPaused();
                    }
                }catch (IllegalStateException e){
                    e.printStackTrace();
                    if(null != statusListener){
                        statusListener.onError();
                    }
                    releaseMediaPlayer();
                }
            }
        }

        //开始播放
        public void resumePlayback(){
            // Three cases follow: a prepared player starts now; a player still preparing defers
            // start to onPrepared; with no player, start is deferred and a new preparation begins.
            if(TextUtils.isEmpty(currentUrl))return;
            if (mediaPlayer != null) {
                if (isPrepared) {
                    try {
                        mediaPlayer.start();//开始播放，已准备完成
                        startProgressTimer();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        stopProgressTimer();
                        if (null != statusListener) {
                            statusListener.onError();
                        }
                        releaseMediaPlayer();
                    }
                }else {
                    startOnPrepared = true;
                }
            } else {
                startOnPrepared = true;
                prepareSource();
            }
        }

        public void setStatusListener(AudioPlayerUtil.AudioStatusListener statusListener){
            // Only one listener is held; a later call replaces it, and null stops all callbacks.
            this.statusListener = statusListener;
        }

        //进度条移动
        public void seekTo(int position){
            try {
                if (null != mediaPlayer) {
                    // Position is in milliseconds; the call is ignored when no player exists.
                    mediaPlayer.seekTo(position);
                }
            }catch (IllegalStateException e){
                e.printStackTrace();
                if(null != statusListener){
                    statusListener.onError();
                }
                releaseMediaPlayer();
            }
        }

        //停止播放
        public void stopPlayback(){
            stopProgressTimer();
            try {
                if (null != mediaPlayer) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    // With the field null, the next resumePlayback prepares the same URL again;
                    // onCompleted is reported as it is for a natural end.
                    mediaPlayer = null;
                    if (null != statusListener) {
                        statusListener.onCompleted();
                    }
                }
            }catch (IllegalStateException e){
                e.printStackTrace();
                if(null != statusListener){
                    statusListener.onError();
                }
                releaseMediaPlayer();
            }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After onError the field no longer holds this player, so it is released here.
        if(mp != mediaPlayer){
            mp.release();
        }
        // After an error, this path follows the onError callback, so the client can see onError
        // and then onCompleted.
        if(null!=statusListener){
            statusListener.onCompleted();
        }
        stopProgressTimer();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if(null!=statusListener){
            // percent is the share of the stream buffered so far, from 0 to 100.
            statusListener.onBufferingUpdate(percent);

        }
    }

    @Override
    public IBinder onBind(Intent intent){
        // Each bind gets a new binder, and every one points at this same service instance.
        return new AudioPlayerUtil(this);
    }
}
