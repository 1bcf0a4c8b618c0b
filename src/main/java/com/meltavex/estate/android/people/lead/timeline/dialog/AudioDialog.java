/*
 * Shows a playback dialog for an audio timeline entry; it plays nothing itself. The layout is
 * inflated in the constructor, so callers can fill the cover, times, description and progress
 * before or after showing it. Taps on the play button and the seek bar, and dismissal, go out
 * through the IMediaPlayListener, ISeekBarChangeListener and IDismissListener callbacks. The
 * caller pushes playback state back in through setDuration, setProgress, setSecondaryProgress,
 * setPlaying and setPlayEnabled. The shared duration and timeTextLength fields tie the total-time
 * label, the seek bar range and the progress labels together, and Builder wires the callbacks and
 * cover into a fresh dialog.
 */
package com.meltavex.estate.android.people.lead.timeline.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.utils.DateFormat;

public class AudioDialog extends Dialog {

    private Context context;
    private ImageView coverImageView;
    private TextView occurTimeTextView;
    private TextView descriptionTextView;
    private TextView playTimeTextView;
    private TextView totalTimeTextView;
    private SeekBar seekBar;
    private ImageView playImageView;
    private View rootView;
    private IDismissListener dismissListener;
    private IMediaPlayListener mediaPlayListener;
    private ISeekBarChangeListener seekBarChangeListener;
    /**
     * Last value given to setDuration; setSecondaryProgress scales its percentage against it, so
     * setDuration must run first or the buffered mark stays at 0.
     */
    private int duration;
    /**
     * Length of the formatted total or play time, passed to DateFormat.formatDuration for each
     * progress label; it stays 0 until setDuration or setPlayTime sets it.
     */
    private int timeTextLength;

    public AudioDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    public AudioDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated here rather than in onCreate so that every setter works before the dialog is
        // first shown.
        rootView = View.inflate(context, R.layout.audio_dialog_layout, null);
        coverImageView = rootView.findViewById(R.id.audio_iv);
        occurTimeTextView = rootView.findViewById(R.id.occur_time_tv);
        descriptionTextView = rootView.findViewById(R.id.description_tv);
        playTimeTextView = rootView.findViewById(R.id.play_time_tv);
        totalTimeTextView = rootView.findViewById(R.id.total_time_tv);
        seekBar = rootView.findViewById(R.id.seek_bar);
        playImageView = rootView.findViewById(R.id.play_iv);

        // Taps on the root layout that no child consumes close the dialog; show() stretches the
        // window to the display, so this reaches the whole screen.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The selected state doubles as the playing flag: a tap flips it and calls pause or play
        // to match. With no listener set, the tap does nothing.
        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayListener != null) {
                    if (playImageView.isSelected()) {
                        playImageView.setSelected(false);
                        mediaPlayListener.pause();
                    } else {
                        playImageView.setSelected(true);
                        mediaPlayListener.play();
                    }
                }
            }
        });
        // Stays disabled until the caller calls setPlayEnabled(true); reset disables it again.
        playImageView.setEnabled(false);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded. setProgress moves the bar with fromUser false, so
                // playback updates never loop back into seekTo. The label changes only when a
                // listener is set.
                if (fromUser) {
                    if (seekBarChangeListener != null) {
                        playTimeTextView.setText(DateFormat.formatDuration(progress, timeTextLength));
                        seekBarChangeListener.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Returns the pixel width of a sample time string picked by duration: below 600000 it measures
     * "4:44", below 6000000 "44:44", and below 60000000 "444:44". At 60000000 or more the width
     * stays 0, which setPlayTime treats as no fixed width.
     */
    public int measureTimeWidth(int duration) {
        TextPaint textPaint = totalTimeTextView.getPaint();
        float width = 0;
        if (duration < 600000) { // 4:44
            width = textPaint.measureText("4:44");
        } else if (duration < 6000000) { // 44:44
            width = textPaint.measureText("44:44");
        } else if (duration < 60000000) { // 444:44
            width = textPaint.measureText("444:44");
        }
        return Math.round(width);
    }

    public void reset() {
        occurTimeTextView.setText("");
        descriptionTextView.setText("");
        playTimeTextView.setText("0:00");
        totalTimeTextView.setText("0:00");
        // Progress is cleared before the maximum drops to 0, leaving the bar empty until
        // setDuration sets a new range.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setMax(0);
        playImageView.setEnabled(false);
        playImageView.setSelected(false);
    }

    public void setCover(Drawable drawable) {
        coverImageView.setImageDrawable(drawable);
    }

    public void setDescription(SpannableString descriptionSpannableString) {
        descriptionTextView.setText(descriptionSpannableString);
    }

    public void setDismissListener(IDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        String text = DateFormat.formatDuration(duration, 0);
        // The length comes from the first duration, or is recomputed when duration is 0. Later
        // nonzero durations keep the earlier length unless setPlayTime replaces it.
        if (timeTextLength == 0 || duration == 0) {
            timeTextLength = text.length();
        }
        totalTimeTextView.setText(text);
        // The seek bar range equals the duration, so values given to setProgress and sent to
        // seekTo share the duration's units.
        seekBar.setMax(duration);
    }

    public void setOccurTime(String occurTime) {
        occurTimeTextView.setText(occurTime);
    }

    public void setMediaPlayListener(IMediaPlayListener mediaPlayListener) {
        this.mediaPlayListener = mediaPlayListener;
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // Formats with timeTextLength, so setDuration or setPlayTime should run first for the
        // label to match the total.
        playTimeTextView.setText(DateFormat.formatDuration(progress, timeTextLength));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(rootView, params);
    }

    // 0 - 100
    public void setSecondaryProgress(int progress) {
        // Converts a 0 to 100 percentage to the duration scale. The 1.0 factor makes the product a
        // double, so a large duration times progress cannot overflow int. Example: duration 240000
        // and progress 25 give 60000.
        int second = (int) (duration * 1.0 * progress / 100);
        seekBar.setSecondaryProgress(second);
    }

    public void setSeekBarChangeListener(ISeekBarChangeListener seekBarChangeListener) {
        this.seekBarChangeListener = seekBarChangeListener;
    }

    public void setPlayTime(int time) {
        // Both time labels get the same width, measured for this time; a zero width falls back to
        // the WRAP_CONTENT constant.
        float timeWidth = measureTimeWidth(time);
        if (timeWidth == 0) {
            playTimeTextView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            totalTimeTextView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            playTimeTextView.setWidth(Math.round(timeWidth));
            totalTimeTextView.setWidth(Math.round(timeWidth));
        }

        // Unlike setDuration, this always replaces timeTextLength.
        String text = DateFormat.formatDuration(time, 0);
        timeTextLength = text.length();
    }

    public void setPlaying(boolean playing) {
        playImageView.setSelected(playing);
    }

    @Override
    public void show() {
        // Showing is skipped when the owner activity is finishing; with no owner set, the dialog
        // always shows.
        if (getOwnerActivity() != null && getOwnerActivity().isFinishing()) {
            return;
        }
        super.show();
        Window window = getWindow();
        // Attributes are changed after super.show() has set up the window. The window is sized to
        // the full display, so the root view's dismiss-on-tap covers the screen.
        window.setGravity(Gravity.CENTER);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = display.getWidth();
        params.height = display.getHeight();
        window.setAttributes(params);
    }

    public void setPlayEnabled(boolean enable) {
        playImageView.setEnabled(enable);
    }

    public interface IDismissListener {
        void onDismiss();
    }

    public interface IMediaPlayListener {

        void pause();
        void play();
    }

    public interface ISeekBarChangeListener {
        void seekTo(int progress);
    }

    /**
     * Collects the callbacks and an optional cover. Each build() call creates a new AudioDialog
     * and keeps it as the latest one.
     */
    public static class Builder {
        private Context context;
        private Drawable cover;
        private IDismissListener dismissListener;
        private IMediaPlayListener mediaPlayListener;
        private ISeekBarChangeListener seekBarChangeListener;
        private AudioDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public AudioDialog build() {
            dialog = new AudioDialog(context);
            dialog.setDismissListener(dismissListener);
            dialog.setMediaPlayListener(mediaPlayListener);
            dialog.setSeekBarChangeListener(seekBarChangeListener);
            // A null cover leaves whatever image the layout defines.
            if (cover != null) {
                dialog.setCover(cover);
            }
            return dialog;
        }

        public void setCover(Drawable cover) {
            this.cover = cover;
        }

        public void setDismissListener(IDismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }

        public void setMediaPlayListener(IMediaPlayListener mediaPlayListener) {
            this.mediaPlayListener = mediaPlayListener;
        }

        public void setSeekBarChangeListener(ISeekBarChangeListener seekBarChangeListener) {
            this.seekBarChangeListener = seekBarChangeListener;
        }
    }
}
