/*
 * A Binder that carries playback events from AudioMediaService to bound clients. Clients fill one
 * listener slot per event through the public setters, and the service fires them through the
 * protected dispatch methods. Each setter replaces whatever the slot held before. Each dispatch
 * does nothing while its slot is null. Dispatch runs on the caller's thread, which for the service
 * means its handler messages and lifecycle callbacks.
 */
package com.meltavex.estate.android.service;

import android.os.Binder;

public class AudioMediaBinder extends Binder {
    private OnPlayCompleteListener playCompleteListener;
    private OnPlayErrorListener playErrorListener;
    private OnPlayPauseListener playPauseListener;
    private OnPlayStartListener playStartListener;
    private OnPlayingListener playingListener;
    private OnServiceBinderListener serviceBinderListener;

    /**
     * A marker interface with no methods; the service sets an empty instance of it through
     * setServiceBinderListener.
     */
    protected interface OnServiceBinderListener {
    }

    public interface OnPlayCompleteListener {
        void onPlayComplete();
    }

    public interface OnPlayErrorListener {
        void onPlayError();
    }

    public interface OnPlayPauseListener {
        void onPlayPause();
    }

    public interface OnPlayStartListener {
        /**
         * Receives the service's current data string, the same value that was taken from the start
         * intent.
         */
        void onPlayStart(String str);
    }

    public interface OnPlayingListener {
        void onPlaying();
    }

    /**
     * Each dispatch method checks its own slot, so an event with no registered listener is simply
     * dropped and is not queued for a later listener.
     */
    protected void dispatchPlayComplete() {
        if (this.playCompleteListener != null) {
            this.playCompleteListener.onPlayComplete();
        }
    }

    protected void dispatchPlayError() {
        if (this.playErrorListener != null) {
            this.playErrorListener.onPlayError();
        }
    }

    protected void dispatchPlayPause() {
        if (this.playPauseListener != null) {
            this.playPauseListener.onPlayPause();
        }
    }

    protected void dispatchPlayStart(String path) {
        if (this.playStartListener != null) {
            this.playStartListener.onPlayStart(path);
        }
    }

    protected void dispatchPlaying() {
        if (this.playingListener != null) {
            this.playingListener.onPlaying();
        }
    }

    protected void setServiceBinderListener(OnServiceBinderListener serviceBinderListener) {
        this.serviceBinderListener = serviceBinderListener;
    }

    /**
     * The binder is one instance kept for the service's life, so a listener stays in place across
     * unbind and rebind until it is replaced; passing null clears the slot.
     */
    public void setOnPlayCompleteListener(OnPlayCompleteListener playCompleteListener) {
        this.playCompleteListener = playCompleteListener;
    }

    public void setOnPlayErrorListener(OnPlayErrorListener playErrorListener) {
        this.playErrorListener = playErrorListener;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    public void setOnPlayStartListener(OnPlayStartListener playStartListener) {
        this.playStartListener = playStartListener;
    }

    public void setOnPlayingListener(OnPlayingListener playingListener) {
        this.playingListener = playingListener;
    }
}
