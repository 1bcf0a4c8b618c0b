package com.meltavex.estate.uikit.session.audio;

import android.content.Context;

import com.meltavex.estate.uikit.common.adapter.TAdapter;
import com.meltavex.estate.uikit.common.media.audioplayer.BaseAudioControl;
import com.meltavex.estate.uikit.common.media.audioplayer.Playable;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/** Plays voice messages; after one ends it can go on with the next unread incoming one. */
public class MessageAudioControl extends BaseAudioControl {
    private static MessageAudioControl instance;
    private IMMessage playingMessage;
    private boolean playNext;
    private TAdapter<?> adapter;

    private MessageAudioControl() {
    }

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl();
        }
        return instance;
    }

    private static final class AudioPlayable implements Playable {
        private final IMMessage message;

        AudioPlayable(IMMessage message) {
            this.message = message;
        }

        @Override
        public long getDuration() {
            return ((AudioAttachment) message.getAttachment()).getDuration();
        }

        @Override
        public String getPath() {
            return ((AudioAttachment) message.getAttachment()).getPath();
        }
    }

    /** Starts the message after delayMillis; the listener hears its progress and end. */
    public void startPlayAudioDelay(long delayMillis, final IMMessage message, AudioControlListener listener) {
        if (!(message.getAttachment() instanceof AudioAttachment)) {
            return;
        }
        setAudioControlListener(listener);
        if (playingMessage != null && playingMessage.isTheSame(message)) {
            stopAudio();
            return;
        }
        stopAudio();
        handler.postDelayed(() -> {
            if (message.getDirect() == MsgDirectionEnum.In && message.getStatus() != MsgStatusEnum.read) {
                message.setStatus(MsgStatusEnum.read);
            }
            if (play(new AudioPlayable(message))) {
                playingMessage = message;
            }
        }, delayMillis);
    }

    public void setPlayNext(boolean playNext, TAdapter<?> adapter, IMMessage message) {
        this.playNext = playNext;
        this.adapter = adapter;
    }

    public IMMessage getPlayingAudio() {
        return playingMessage;
    }

    @Override
    public void stopAudio() {
        super.stopAudio();
        playingMessage = null;
    }

    @Override
    protected void onCompletion() {
        IMMessage finished = playingMessage;
        AudioControlListener listener = audioControlListener;
        super.onCompletion();
        if (playNext && adapter != null && finished != null) {
            IMMessage next = nextUnread(adapter.getItems(), finished);
            if (next != null) {
                startPlayAudioDelay(0, next, listener);
            }
        }
    }

    private static IMMessage nextUnread(List<?> items, IMMessage after) {
        boolean passed = false;
        for (Object o : items) {
            if (!(o instanceof IMMessage)) {
                continue;
            }
            IMMessage m = (IMMessage) o;
            if (passed && m.getMsgType() == MsgTypeEnum.audio && m.getDirect() == MsgDirectionEnum.In
                    && m.getStatus() != MsgStatusEnum.read) {
                return m;
            }
            if (m.isTheSame(after)) {
                passed = true;
            }
        }
        return null;
    }
}
