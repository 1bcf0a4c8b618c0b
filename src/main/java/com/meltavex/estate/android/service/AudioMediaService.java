/*
 * Plays one audio source at a time and reports progress to clients through a single
 * AudioMediaBinder. onStartCommand takes the intent's data string as the path, resets the
 * MediaPlayer and prepares it asynchronously. When preparation finishes, the player starts and
 * posts message 1, which fires the start callback and then posts message 2 once a second to fire
 * the playing callback. The ticks stop when playback pauses, completes or fails. Player callbacks,
 * the media-button receiver and the call-state listener all go through the ServiceHandler or the
 * private pause, complete and fail methods, and each of these removes queued tick messages before
 * it changes state.
 */
package com.meltavex.estate.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.meltavex.estate.android.service.AudioMediaBinder.OnServiceBinderListener;

import java.lang.ref.WeakReference;

public class AudioMediaService extends Service {
    private AudioMediaBinder binder;
    private String currentPath;
    private final int delayMs = 1000;
    /**
     * Created in onCreate, so it handles messages on the thread that created the service. Its
     * message codes are 0 fail, 1 start, 2 playing tick and 3 complete.
     */
    private ServiceHandler handler;
    private MediaPlayer mediaPlayer;
    private ServiceReceiver receiver;
    private ServicePhoneStateListener phoneStateListener;

    /**
     * Holds the service through a weak reference, so queued messages, including the delayed tick,
     * do not keep a destroyed service reachable. A message that arrives after the service is
     * collected is dropped.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<AudioMediaService> serviceRef;

        public ServiceHandler(AudioMediaService audioMediaService) {
            this.serviceRef = new WeakReference(audioMediaService);
        }

        public void handleMessage(Message msg) {
            if (this.serviceRef.get() != null) {
                AudioMediaService service = (AudioMediaService) this.serviceRef.get();
                switch (msg.what) {
                    default:
                        return;
                    case 0:
                        service.failPlayback();
                        return;
                    case 1:
                        service.notifyPlayStart();
                        return;
                    case 2:
                        service.notifyPlaying();
                        return;
                    case 3:
                        service.completePlayback();
                        return;
                }
            }
        }
    }

    private class ServicePhoneStateListener extends PhoneStateListener {
        private ServicePhoneStateListener() {
        }

        public void onCallStateChanged(int state, String incomingNumber) {
            // Pauses only for a ringing call while audio is actually playing. Off-hook and idle
            // states, or a ring that comes while playback is paused, leave the player alone, and
            // nothing here resumes playback when the call ends.
            if (state == TelephonyManager.CALL_STATE_RINGING && AudioMediaService.this.mediaPlayer != null && AudioMediaService.this.mediaPlayer.isPlaying()) {
                AudioMediaService.this.pausePlayback();
            }
        }
    }

    private class ServiceReceiver extends BroadcastReceiver {
        private ServiceReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent != null && "android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
                KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                // Only ACTION_UP counts, so a press ends playback once rather than on
                // both down and up; aborting stops lower-priority receivers of the ordered
                // media-button broadcast.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // Treated as completion (message 3) rather than pause, so the client gets
                    // onPlayComplete and currentPath is cleared.
                    AudioMediaService.this.handler.sendEmptyMessage(3);
                    abortBroadcast();
                }
            }
        }
    }

    /**
     * Ends playback by pausing the player rather than stopping or releasing it. Once currentPath
     * is cleared, a later onRebind fires nothing unless the player is still playing.
     */
    private void completePlayback() {
        removePendingUpdates();
        this.mediaPlayer.pause();
        this.binder.dispatchPlayComplete();
        this.currentPath = null;
        stopForeground(true);
    }

    /**
     * Reached through message 0, which onError posts after it has already reset the player.
     * isPlaying is false at that point, so the pause is skipped.
     */
    private void failPlayback() {
        removePendingUpdates();
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        this.binder.dispatchPlayError();
        this.currentPath = null;
        stopForeground(true);
    }

    /**
     * Resets first so that a player that has already played, or is still preparing, can take a new
     * data source. prepareAsync returns at once and onPrepared carries on. If setDataSource or
     * prepareAsync throws, the exception is printed and the attempt ends without any binder
     * callback.
     */
    private void preparePlayback() {
        try {
            removePendingUpdates();
            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(this.currentPath);
            this.mediaPlayer.prepareAsync();
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the call-state listener. With the tick messages removed, onPlaying stops firing
     * until a new start.
     */
    private void pausePlayback() {
        removePendingUpdates();
        this.mediaPlayer.pause();
        this.binder.dispatchPlayPause();
        stopForeground(true);
    }

    /**
     * Does nothing when the start intent had no data, because getDataString then returns null.
     */
    private void play() {
        Log.d("asmlog", "--play--");
        if (this.currentPath != null) {
            preparePlayback();
        }
    }

    private void postStartMessage() {
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Removes only message 2. A pending start, complete or fail message still runs.
     */
    private void removePendingUpdates() {
        if (this.handler != null && this.handler.hasMessages(2)) {
            this.handler.removeMessages(2);
        }
    }

    private void cancelPendingUpdates() {
        removePendingUpdates();
    }

    /**
     * Handles message 1. It reports the start with the current path and schedules the first tick
     * 1000 ms later.
     */
    private void notifyPlayStart() {
        this.binder.dispatchPlayStart(this.currentPath);
        this.handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Handles message 2 and schedules the next one, so onPlaying fires about once a second until
     * something removes message 2. For example, a 5.5 s clip gives ticks near 1, 2, 3, 4 and 5 s,
     * and onCompletion then removes the tick due at 6 s.
     */
    private void notifyPlaying() {
        this.binder.dispatchPlaying();
        this.handler.sendEmptyMessageDelayed(2, 1000);
    }

    public IBinder onBind(Intent intent) {
        Log.d("asmlog", "--onBind--");
        return this.binder;
    }

    public void onCreate() {
        Log.d("asmlog", "--onCreate--");
        super.onCreate();
        this.mediaPlayer = new MediaPlayer();
        this.handler = new ServiceHandler(this);
        this.binder = new AudioMediaBinder();
        this.mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Starts as soon as preparation finishes, then hands off to the handler so that
                // the start callback runs from the message queue.
                mp.start();
                AudioMediaService.this.postStartMessage();
            }
        });
        this.mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Removes queued ticks before posting completion, so no onPlaying fires after
                // playback has ended.
                AudioMediaService.this.cancelPendingUpdates();
                AudioMediaService.this.handler.sendEmptyMessage(3);
            }
        });
        this.mediaPlayer.setOnErrorListener(new OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AudioMediaService.this.cancelPendingUpdates();
                // reset puts the player back into its idle state, ready for a new source.
                // Returning true tells MediaPlayer that the error was handled, so it does not also
                // call onCompletion.
                mp.reset();
                AudioMediaService.this.handler.sendEmptyMessage(0);
                AudioMediaService.this.currentPath = null;
                return true;
            }
        });
        this.binder.setServiceBinderListener(new OnServiceBinderListener() {
        });
        this.receiver = new ServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_BUTTON");
        // Unregistered in onDestroy.
        // Media buttons may come from other apps, so from Android 14 (target 34) it says exported,
        // as a receiver registered without a flag was before; without one this throws.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.receiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.receiver, filter);
        }
        // Kept in a field so that onDestroy can unregister this same instance with LISTEN_NONE.
        this.phoneStateListener = new ServicePhoneStateListener();
        ((TelephonyManager) getSystemService("phone")).listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void onDestroy() {
        Log.d("asmlog", "--onDestroy--");
        super.onDestroy();
        if (this.mediaPlayer != null) {
            stopForeground(true);
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            cancelPendingUpdates();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        // Drops every queued message, not just the ticks, so a pending complete or fail message
        // cannot run against the released player, which is now null.
        this.handler.removeCallbacksAndMessages(null);
        if (this.phoneStateListener != null) {
            ((TelephonyManager) getSystemService("phone")).listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Fires onPlayPause even when nothing was playing, so a client still holding the binder
        // sees the player as stopped.
        this.binder.dispatchPlayPause();
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
    }

    /**
     * Runs when a client binds again after onUnbind returned true. If audio is playing, message 1
     * restarts the start callback and the once-a-second ticks. If playback is paused and the path
     * is still kept, the start, playing and pause callbacks fire in that order for that path.
     */
    public void onRebind(Intent intent) {
        Log.d("asmlog", "--onRebind--");
        super.onRebind(intent);
        if (this.mediaPlayer.isPlaying()) {
            postStartMessage();
        } else if (this.currentPath != null) {
            this.binder.dispatchPlayStart(this.currentPath);
            this.binder.dispatchPlaying();
            this.binder.dispatchPlayPause();
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("asmlog", "--onStartCommand--");
        if (intent != null) {
            // The intent's data is the audio to play (a file path or URL).
            this.currentPath = intent.getDataString();
            play();
        }
        // Returns Service's default start mode. If the service is restarted with a null intent,
        // the null check above skips playback.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops the ticks so onPlaying is not dispatched while no client is bound, but the player
     * itself keeps going. Returning true asks for onRebind on later binds.
     */
    public boolean onUnbind(Intent intent) {
        Log.d("asmlog", "--onUnbind--");
        cancelPendingUpdates();
        return true;
    }
}
