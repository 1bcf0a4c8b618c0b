/*
 * Shows a voice message as a bubble whose width grows with the clip length, with a duration label
 * and a frame animation that follow the shared MessageAudioControl player. bindContent styles the
 * bubble by direction, then refreshes the alert, progress and unread indicators, then calls
 * syncPlayback. syncPlayback sizes the bubble and, only when this message is the one being played,
 * attaches this holder's audioControlListener so player callbacks drive the label and animation. A
 * click starts playback after a 500 ms delay and enables playing the following messages. The
 * listener is detached on recycle, or when the holder shows another message, only if the
 * controller still holds this holder's own listener.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.uikit.common.media.audioplayer.BaseAudioControl;
import com.meltavex.estate.uikit.common.media.audioplayer.Playable;
import com.meltavex.estate.uikit.common.util.sys.ScreenUtil;
import com.meltavex.estate.uikit.common.util.sys.TimeUtil;
import com.meltavex.estate.uikit.session.audio.MessageAudioControl;

// 音频消息
public class MsgViewHolderAudio extends MsgViewHolderBase {
    /**
     * Despite its name, this is a duration in seconds: updateContainerWidth passes it as
     * maxDuration. Clips of 120 s or longer get the full bubble width. It is public, static and
     * mutable, so changing it affects every audio holder.
     */
    public static int maxBubbleWidth = 120; // 时长上限，达到后气泡取最大宽度
    private TextView durationView;
    private View containerView;
    private View unreadView;
    private ImageView playingAnimView;
    private MessageAudioControl audioControl;

    /**
     * The controller exposes a single listener slot through get/set, so only the holder that last
     * called setAudioControlListener receives progress, exit and ready callbacks.
     */
    private BaseAudioControl.AudioControlListener audioControlListener = new BaseAudioControl.AudioControlListener() {
        @Override
        public void updatePlayingProgress(Playable playable, long currPosition) {
            // Progress reported past the clip length is dropped, so the label never shows more
            // seconds than the clip has.
            if (currPosition > playable.getDuration()) {
                return; // ignore
            }
            updateDurationText(currPosition);
        }

        @Override
        public void exit(Playable playable) { // 播放结束，重置播放状态和动画
            // When playback ends, the label goes back to the full clip length instead of the last
            // progress value.
            updateDurationText(playable.getDuration());
            stopPlayAnimation();
        }

        @Override
        public void onAudioControllerReady(Playable playable) { // 开始播放，启动动画
            startPlayAnimation();
        }
    };

    // 根据时长计算气泡宽度
    private int computeBubbleWidth(long duration, int maxDuration) {
        int maxWidth = getMaxWidth();
        int minWidth = getMinWidth();
        int actualWidth = minWidth;

        if (duration <= 0) {
            return actualWidth;
        }

        if (duration > 0) {
            if (duration <= maxDuration) {
                // The multiplication happens in long arithmetic because duration is long. The
                // division truncates before the cast to int.
                actualWidth = (int) ((maxWidth - minWidth) * duration / maxDuration + minWidth);
            } else {
                actualWidth = maxWidth;
            }
        } else {
            actualWidth = maxWidth;
        }

        // Clamps the result to the [minWidth, maxWidth] range.
        return actualWidth > minWidth ? (actualWidth > maxWidth ? maxWidth : actualWidth) : minWidth;
    }

    // 如果本条消息正在播放中，更新动画
    private void syncPlayback() {
        // The cast assumes the message carries an AudioAttachment.
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        long duration = attachment.getDuration();
        // The width is set before the playing check, so both idle and playing bubbles are sized
        // from the attachment duration.
        updateContainerWidth(duration);
        if (!isCurrentMessage(audioControl, message)) {
            // The listener is cleared only if it is this holder's own. If another holder currently
            // shows the playing message, its callbacks are left in place.
            if (audioControl.getAudioControlListener() != null && audioControl.getAudioControlListener().equals(audioControlListener)) { // 重置回调
                audioControl.setAudioControlListener(null);
            }

            updateDurationText(duration); // 非本条播放，更新时长
            stopPlayAnimation();
            return;
        }

        // 以下处理播放中的情况
        audioControl.setAudioControlListener(audioControlListener);
        startPlayAnimation();
    }

    public static int getMaxWidth() {
        // The width bounds are pixel values converted from 220 dp and 60 dp, and are computed on
        // each call.
        return Methods.dpToPx(220);
    }

    public static int getMinWidth() {
        return Methods.dpToPx(60);
    }

    // 按消息方向设置气泡样式
    private void updateBubbleStyle() {
        if (isIncoming()) {
            setViewGravity(playingAnimView, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            setViewGravity(durationView, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            durationView.setPadding(0, 0, ScreenUtil.dip2px(16), 0);
            // The bubble drawable goes on containerView because getIncomingBackgroundRes and
            // getOutgoingBackgroundRes return 0, so the base class clears the content container's
            // background.
            containerView.setBackgroundResource(R.drawable.vc_0_0_1_chat_item_from_normal);
            playingAnimView.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
            durationView.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_a0a3af));
        } else {
            setViewGravity(playingAnimView, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            setViewGravity(durationView, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Outgoing messages never show the unread dot. updateStatusViews, which runs next,
            // hides it again for them.
            unreadView.setVisibility(View.GONE);
            containerView.setBackgroundResource(R.drawable.vc_0_0_1_chat_item_to_normal);
            containerView.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(12), ScreenUtil.dip2px(15), ScreenUtil.dip2px(12));

            playingAnimView.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
            durationView.setTextColor(Color.WHITE);
        }
    }

    private void startPlayAnimation() {
        if (isIncoming()) {
            // The animation list is set again before each start because stopPlayAnimation replaces
            // the background with a single static frame.
            playingAnimView.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
        } else {
            playingAnimView.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
        }
        if (playingAnimView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) playingAnimView.getBackground();
            animation.start();
        }
    }

    private void updateStatusViews() {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        MsgStatusEnum status = message.getStatus();
        AttachStatusEnum attachStatus = message.getAttachStatus();

        // update alert
        if (TextUtils.isEmpty(attachment.getPath())) {
            if (attachStatus == AttachStatusEnum.fail || status == MsgStatusEnum.fail) {
                alertView.setVisibility(View.VISIBLE);
            } else {
                alertView.setVisibility(View.GONE);
            }
        }

        // update progress bar
        if (status == MsgStatusEnum.sending || attachStatus == AttachStatusEnum.transferring) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // update unread status
        if (isIncoming() && attachStatus == AttachStatusEnum.transferred && status != MsgStatusEnum.read) {
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }

    private void updateContainerWidth(long duration) {
        // The duration is converted to seconds first so it can be compared against maxBubbleWidth,
        // which is in seconds.
        int width = computeBubbleWidth(TimeUtil.toSeconds(duration), maxBubbleWidth);
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        layoutParams.width = width;
        containerView.setLayoutParams(layoutParams);
    }

    private void stopPlayAnimation() {
        if (playingAnimView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) playingAnimView.getBackground();
            animation.stop();
            // After stopping, frame index 2 of the animation list stays as a static image, so the
            // list needs at least three frames.
            playingAnimView.setBackgroundDrawable(animation.getFrame(2));
        }
    }

    private void updateDurationText(long duration) {
        long timeS = TimeUtil.toSeconds(duration);
        // Seconds are shown with a trailing double quote, as in 5" when toSeconds yields 5. A
        // negative value clears the label.
        if (timeS >= 0) {
            durationView.setText(timeS + "\"");
        } else {
            durationView.setText("");
        }
    }

    @Override
    protected void onItemClick() {
        if (audioControl != null) {
            // Incoming clips whose attachment is not yet downloaded ignore taps.
            if (message.getDirect() == MsgDirectionEnum.In && message.getAttachStatus() != AttachStatusEnum.transferred) {
                return;
            }

            if (message.getStatus() != MsgStatusEnum.read) {
                // Only the dot is hidden here; the message status itself is not changed in this
                // method.
                unreadView.setVisibility(View.GONE);
            }

            // Passing this holder's listener makes it the target of the progress callbacks.
            // setPlayNext with true lets the controller continue to the next messages in the
            // adapter after this one.
            audioControl.startPlayAudioDelay(500L, message, audioControlListener);
            audioControl.setPlayNext(true, adapter, message);
        }
    }

    protected boolean isCurrentMessage(MessageAudioControl audioControl, IMMessage message) {
        // Matches the controller's current audio against this message through isTheSame; returns
        // false when nothing is playing.
        return audioControl.getPlayingAudio() != null && audioControl.getPlayingAudio().isTheSame(message);
    }

    @Override
    public void onRecycle() {
        super.onRecycle();

        // Uses the same guard as syncPlayback, so a recycled holder does not unhook the listener
        // of a holder that is still visible.
        if (audioControl.getAudioControlListener() != null && audioControl.getAudioControlListener().equals(audioControlListener)) {
            audioControl.setAudioControlListener(null);
        }
    }

    @Override
    protected void bindContent() {
        // Order matters: the style is set first, status visibility then overrides it, and playback
        // sync last sets the width, label and animation.
        updateBubbleStyle();
        updateStatusViews();
        syncPlayback();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_audio;
    }

    @Override
    protected int getIncomingBackgroundRes() {
        // Returning 0 makes alignBody clear the content container's background. The bubble is
        // drawn on containerView instead.
        return 0;
    }

    @Override
    protected int getOutgoingBackgroundRes() {
        return 0;
    }

    @Override
    protected void findViews() {
        durationView = (TextView) findView(R.id.message_item_audio_duration);
        containerView = (View) findView(R.id.message_item_audio_container);
        unreadView = (View) findView(R.id.message_item_audio_unread_indicator);
        playingAnimView = (ImageView) findView(R.id.message_item_audio_playing_animation);

        // The controller comes from MessageAudioControl.getInstance, so the holders built with a
        // given context share one player.
        audioControl = MessageAudioControl.getInstance(context);
    }

}
