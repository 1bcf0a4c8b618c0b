/*
 * Shows a full-screen dialog that either displays a stored call result for a lead or collects a
 * new one, and can save the chosen outcome, rating and note. The three-argument constructor
 * inflates the layout, binds views and registers a broadcast receiver for call-state actions.
 * After that, populateCallRecord fills the views. In log mode it shows the stored numbers, times,
 * outcome, note, rating and transfer number, and builds one playback row per recording. In entry
 * mode it preselects an outcome and shows the Save button. The receiver and every row share the
 * mediaPlayers and playButtons lists, so starting one recording pauses the others. The isDismissed
 * flag, shared by dismiss, show, onDetachedFromWindow and the timer tasks, keeps the receiver from
 * being unregistered twice and stops the timers.
 */
package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jakewharton.rxbinding2.view.RxView;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.communication.PeopleActivityUtil;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.people.lead.detail.model.DialerCallRecordBean;
import com.meltavex.estate.android.people.lead.detail.model.DialerRecordingBean;
import com.meltavex.estate.android.people.lead.detail.model.LeadDialerCallResult;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.uikit.common.util.sys.ScreenUtil;
import com.meltavex.estate.uikit.common.util.sys.TimeUtil;
import com.meltavex.estate.utils.DateFormat;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the ITitleBar for its own title bar: the back button goes on the left, the Save button
 * in the centre slot and the title text on the right. saveButton and titleText are set only when
 * the title bar calls these factory methods, so populateCallRecord checks them for null.
 */
public class DialerCallResultDialog extends Dialog implements ITitleBar {

    /**
     * Inflated once in the constructor and installed as the dialog content in onCreate.
     */
    private View contentView;
    /**
     * The construction context, used for strings, for registering and unregistering the receiver,
     * and for the Activity checks in show and dismiss.
     */
    private Context context;
    private TitleBar titleBar;

    private RadioButton talkedButton;
    private RadioButton voiceMessageButton;
    private RadioButton noAnswerButton;
    private RadioButton badNumberButton;
    private RadioButton dncContactButton;
    private RadioButton dncNumberButton;
    private TextView fromCallText;
    private TextView toCallText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView elapsedTimeText;
    private EditText noteInput;
    private MyRatingBar ratingBar;
    private LinearLayout finishMessageLayout;
    private LinearLayout recordingListLayout;
    private RelativeLayout transferLayout;
    private TextView transferToText;
    private View loadingView;
    private TextView noRecordText;
    private TextView saveButton;
    private TextView titleText;
    /**
     * True shows an existing record read-only with its recordings; false collects a new result
     * with an outcome preselected.
     */
    private boolean isLogMode;
    /**
     * leadId and callId go unchanged into addUpdateActivity when the result is saved.
     */
    private long leadId;
    private long callId;
    /**
     * In entry mode this text, trimmed, becomes the title text, not the note field's content; null
     * or empty leaves the title unchanged.
     */
    private String noteText = "";
    /**
     * Set only by the first constructor; with the second it stays null, so log mode shows just the
     * header and the finish layout.
     */
    private LeadDialerCallResult callResult;
    /**
     * A value of 2 puts the user number in the From field and the lead number in To; any other
     * value swaps them.
     */
    private int callDirection;
    /**
     * Set only by the second constructor; in entry mode it preselects Bad Number instead of
     * Talked.
     */
    private boolean defaultToBadNumber;
    /**
     * Whole stars from the rating bar listener, kept at 0 until that listener fires.
     */
    private int ratingScore;
    /**
     * The single outcome view counted as chosen; getSelectedOutcome and trackOutcomeSelection read
     * its id.
     */
    private View selectedOutcomeButton;
    /**
     * One MediaPlayer per recording row. releasePlayer removes single entries, while dismiss
     * releases every player without emptying the list.
     */
    List<MediaPlayer> mediaPlayers = new ArrayList<>();
    /**
     * One play icon per recording row, in the same order as the players; entries are never
     * removed.
     */
    List<ImageView> playButtons = new ArrayList<>();
    /**
     * Becomes true once the receiver is unregistered, so later calls skip unregisterReceiver and
     * running timer tasks cancel themselves on their next tick.
     */
    boolean isDismissed = false;

    /**
     * Pauses every playing recording and clears every play icon's selection when one of the three
     * call-state actions arrives. The row timers keep running, but they update the display only
     * while their player is playing, so they idle until playback resumes.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or an empty action is ignored before the action comparisons.
            if (intent == null || TextUtils.isEmpty(intent.getAction()))
                return;

            // 监听到拨打电话、接听电话、接通电话，暂停所有播放
            if ("com.meltavex.estate.android.out_going_call_action".equals(intent.getAction()) ||
                    "com.meltavex.estate.android.received_call_action".equals(intent.getAction()) ||
                    "com.meltavex.estate.android.call_off_hook_action".equals(intent.getAction())) {
                // 暂停所有的播放
                List<MediaPlayer> tmpPlayers = mediaPlayers;
                if (tmpPlayers != null) {
                    for (MediaPlayer player : tmpPlayers) {
                        if (player != null && player.isPlaying()) {
                            player.pause();
                        }
                    }
                }
                // 所有选中的播放按钮的 ui 状态 改为 未选中
                List<ImageView> tempPlayButtons = playButtons;
                if (tempPlayButtons != null) {
                    for (ImageView view : tempPlayButtons) {
                        if (view != null) {
                            view.setSelected(false);
                        }
                    }
                }
            }
        }
    };

    public DialerCallResultDialog(@NonNull Context context, boolean isLogMode, long leadId, String noteText, long callId, LeadDialerCallResult callResult, int callDirection) {
        this(context, R.style.EstateDialog);
        this.isLogMode = isLogMode;
        this.leadId = leadId;
        this.noteText = noteText;
        this.callId = callId;
        this.callResult = callResult;
        this.callDirection = callDirection;
    }

    public DialerCallResultDialog(@NonNull Context context, boolean isLogMode, long leadId, String noteText, long callId, boolean defaultToBadNumber) {
        this(context, R.style.EstateDialog);
        this.isLogMode = isLogMode;
        this.leadId = leadId;
        this.noteText = noteText;
        this.callId = callId;
        this.defaultToBadNumber = defaultToBadNumber;
    }
    /**
     * Does the shared setup for both public constructors, so bindViews and bindListeners run
     * before isLogMode, callResult and the other arguments are assigned; those fields are read
     * only later, in populateCallRecord. The receiver field and both lists are initialised before
     * this body runs, so registration sees a real receiver. Every dialog built with an Activity
     * context registers here and must later reach dismiss, a show on a finishing activity, or
     * onDetachedFromWindow to unregister.
     */
    public DialerCallResultDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        contentView = View.inflate(context, R.layout.dialer_call_result_layout, null);
        bindViews();
        bindListeners();
    }

    /**
     * Besides the title bar listener, registers the call-state receiver; with a null context the
     * receiver is simply not registered.
     */
    private void bindListeners() {
        titleBar.setTitleBarListener(this);
        // 注册电话变化的广播机制
        IntentFilter intentFilter = new IntentFilter();
        // 拨出电话
        intentFilter.addAction("com.meltavex.estate.android.out_going_call_action");
        // 接听打入的电话
        intentFilter.addAction("com.meltavex.estate.android.received_call_action");
        // 电话正在被通话。
        intentFilter.addAction("com.meltavex.estate.android.call_off_hook_action");
        if (context != null) {
            context.registerReceiver(callStateReceiver, intentFilter);
        }
        // Outcome choice is tracked through each view's selected state, not its checked state. A
        // click clears the previous button and selects the new one, so exactly one stays selected.
        // Clicking the same button again deselects it and at once reselects it.
        View.OnClickListener radioGroupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedOutcomeButton != null) {
                    selectedOutcomeButton.setSelected(false);
                }
                v.setSelected(true);
                selectedOutcomeButton = v;
            }
        };
        talkedButton.setOnClickListener(radioGroupListener);
        voiceMessageButton.setOnClickListener(radioGroupListener);
        noAnswerButton.setOnClickListener(radioGroupListener);
        badNumberButton.setOnClickListener(radioGroupListener);
        dncContactButton.setOnClickListener(radioGroupListener);
        dncNumberButton.setOnClickListener(radioGroupListener);
        // The float rating is truncated, so 3.5 stars is saved as 3.
        ratingBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(float rating) {
                ratingScore = (int) rating;
            }
        });
        // 备注可滚动时，阻止父容器拦截触摸事件
        noteInput.setOnTouchListener(new View.OnTouchListener() {
            // While the note can scroll, the parent is told not to intercept touches, so drags
            // scroll the text rather than the page. Returning false still lets the EditText handle
            // the touch itself. The analytics event is sent for every touch event delivered here,
            // moves included, not once per gesture.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edt_dialer_note) {
                    if (canScrollNote(noteInput)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // On finger-up the parent may intercept again, so later gestures outside
                        // the note scroll normally.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                GaProvider.trackEventWithLabel("Lead Details_Call", "Call Result Page", "Input Note");
                return false;
            }
        });

    }

    /**
     * maxY is how far the text can scroll: the text layout height minus the view height less its
     * top and bottom compound padding. For a layout 600 px tall in a 300 px view with 20 px
     * padding on each side, the visible height is 260 and maxY is 340; with scrollY 0, 0 < 339
     * gives true. Short text gives a negative maxY, such as -100, where 0 > 0 and 0 < -101 are
     * both false. An exact fit, maxY 0, returns false at once.
     */
    private boolean canScrollNote(EditText note) {
        int noteY = note.getScrollY();
        int maxY = note.getLayout().getHeight() - (note.getHeight() - note.getCompoundPaddingTop() - note.getCompoundPaddingBottom());
        if (maxY == 0) {
            return false;
        }
        return noteY > 0 || noteY < maxY - 1;
    }

    /**
     * Looks up every view from contentView, which must already be inflated, and then sets up the
     * loading overlay. Screen tracking happens only when the context is an Activity.
     */
    private void bindViews() {
        titleBar = ((TitleBar) contentView.findViewById(R.id.dialog_titlebar));
        talkedButton = ((RadioButton) contentView.findViewById(R.id.dialer_outcome_talked));
        voiceMessageButton = ((RadioButton) contentView.findViewById(R.id.dialer_outcome_voice_message));
        noAnswerButton = ((RadioButton) contentView.findViewById(R.id.dialer_outcome_no_answer));
        badNumberButton = ((RadioButton) contentView.findViewById(R.id.dialer_outcome_bad_number));
        dncContactButton = ((RadioButton) contentView.findViewById(R.id.dialer_outcome_dnc_contact));
        dncNumberButton = ((RadioButton) contentView.findViewById(R.id.dialer_outcome_dnc_number));
        fromCallText = (TextView) contentView.findViewById(R.id.tv_dialer_from_call);
        toCallText = (TextView) contentView.findViewById(R.id.tv_dialer_to_call);
        startTimeText = (TextView) contentView.findViewById(R.id.tv_dialer_start_time);
        endTimeText = (TextView) contentView.findViewById(R.id.tv_dialer_end_time);
        elapsedTimeText = (TextView) contentView.findViewById(R.id.tv_dialer_Elapsed_time);
        recordingListLayout = (LinearLayout) contentView.findViewById(R.id.ll_dialer_call_parent);
        noRecordText = (TextView) contentView.findViewById(R.id.tv_dialer_no_record);
        noteInput = (EditText) contentView.findViewById(R.id.edt_dialer_note);
        ratingBar = (MyRatingBar) contentView.findViewById(R.id.dialer_call_quality);
        finishMessageLayout = (LinearLayout) contentView.findViewById(R.id.ll_dialer_finish_message);
        loadingView = contentView.findViewById(R.id.load_progressbar);
        initLoadingView();

        if (context instanceof Activity) {
            GaProvider.trackScreen(getOwnerActivity(), "leaddetail_call");
        }

        transferLayout = contentView.findViewById(R.id.rl_transfer_to);
        transferToText = contentView.findViewById(R.id.tv_dialer_transfer_to);
    }

    /**
     * While visible, the overlay takes focus and consumes all touches, so nothing beneath it
     * responds during a save. Back hides the overlay and is consumed only while it is showing; any
     * other key, or Back with the overlay hidden, returns false so the key is handled further on.
     * The overlay starts hidden.
     */
    private void initLoadingView() {
        loadingView.setFocusable(true);
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingView.requestFocus();
        loadingView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (isLoading()) {
                    hideLoading();
                    return true;
                }
                return false;
            }
        });
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Reads the current visibility, so a showLoading or hideLoading posted to the UI thread but
     * not yet run is not reflected.
     */
    private boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * 释放单个播放器
     */
    final void releasePlayer(MediaPlayer mediaPlayer) {
        // Null is ignored. A released player is also removed from mediaPlayers.
        if (mediaPlayer != null) {
            // A null player is ignored.
            mediaPlayer.release();
            // Removing the player keeps later pause loops from calling isPlaying on a released
            // player. The row's icon stays in playButtons.
            mediaPlayers.remove(mediaPlayer);
        }
    }

    /**
     * Must be called after construction to fill the views, since no code in this class calls it.
     * Log mode reads callResult; entry mode only sets the defaults for a new entry.
     */
    public void populateCallRecord() {
        if (isLogMode) {
            if (titleText != null) {
                titleText.setText(context.getString(R.string.timeline_log_call_title));
            }
            finishMessageLayout.setVisibility(View.VISIBLE);
            if (callResult != null) {
                if (callResult.getDialerCallRecord()!=null){
                    DialerCallRecordBean dialerCallRecordBean = callResult.getDialerCallRecord();
                    // From is filled only when the user number is non-empty. With direction 2 it
                    // shows the user number, and with any other direction the lead number.
                    if (!TextUtils.isEmpty(dialerCallRecordBean.getShowUserNumber())) {
                        if (callDirection == 2) {
                            fromCallText.setText(PhoneUtils.formatPhoneNumber(dialerCallRecordBean.getShowUserNumber()));
                        } else {
                            fromCallText.setText(PhoneUtils.formatPhoneNumber(dialerCallRecordBean.getLeadPhoneNumber()));
                        }
                    }

                    if (callResult.getDialerCallRecord() != null) {
                        // To is filled only when the lead number is non-empty, with the numbers
                        // placed the opposite way round from the From field.
                        if (!TextUtils.isEmpty(dialerCallRecordBean.getLeadPhoneNumber())) {
                            if (callDirection == 2) {
                                toCallText.setText(PhoneUtils.formatPhoneNumber(dialerCallRecordBean.getLeadPhoneNumber()));
                            } else {
                                toCallText.setText(PhoneUtils.formatPhoneNumber(dialerCallRecordBean.getShowUserNumber()));
                            }
                        }
                    }

                    // Zero or negative times show the N/A string instead of a formatted date.
                    if (dialerCallRecordBean.getStartTime() > 0) {
                        startTimeText.setText(DateFormat.formatMonthDayYearTime(dialerCallRecordBean.getStartTime()));
                    } else {
                        startTimeText.setText(context.getString(R.string.N_A));
                    }

                    if (dialerCallRecordBean.getEndTime() > 0) {
                        endTimeText.setText(DateFormat.formatMonthDayYearTime(dialerCallRecordBean.getEndTime()));
                    } else {
                        endTimeText.setText(context.getString(R.string.N_A));
                    }

                    // Duration is narrowed to int before formatting; zero or negative shows N/A.
                    if (dialerCallRecordBean.getDuration() > 0) {
                        elapsedTimeText.setText(Methods.formatElapsedTime((int) dialerCallRecordBean.getDuration()));
                    } else {
                        elapsedTimeText.setText(context.getString(R.string.N_A));
                    }

                    // Only exact outcome strings select a button. An unknown value leaves none
                    // selected, and getSelectedOutcome then reports Talked.
                    if (!TextUtils.isEmpty(dialerCallRecordBean.getOutcome())) {
                        selectOutcome(dialerCallRecordBean.getOutcome());
                    }

                    if (!TextUtils.isEmpty(dialerCallRecordBean.getNote())) {
                        // Each carriage return becomes a newline, so "a\rb" shows on two lines and
                        // "a\r\nb" becomes "a\n\nb", with a blank line between.
                        noteInput.setText(dialerCallRecordBean.getNote().replace("\r", "\n"));
                    }

                    // A score of 0 is still applied to the bar; only negative scores are skipped.
                    if (dialerCallRecordBean.getRateScore() >= 0) {
                        ratingBar.setStarStep(dialerCallRecordBean.getRateScore());
                    }
                }

                // The transfer row appears only when a transfer record exists with a non-empty
                // number; otherwise it is hidden.
                if (callResult.getTransferCallRecord() != null &&
                        !TextUtils.isEmpty(callResult.getTransferCallRecord().getTransferNumber())) {
                    transferLayout.setVisibility(View.VISIBLE);
                    transferToText.setText(callResult.getTransferCallRecord().getTransferNumber());
                } else {
                    transferLayout.setVisibility(View.GONE);
                }


                List<DialerRecordingBean> recordingList = callResult.getDialerRecordingList();

                // A null or empty list shows the no-record text instead. removeAllViews clears
                // rows from an earlier call before new ones are added.
                if (recordingList != null && recordingList.size() > 0) {
                    noRecordText.setVisibility(View.GONE);
                    recordingListLayout.setVisibility(View.VISIBLE);
                    recordingListLayout.removeAllViews();
                    int size = recordingList.size();
                    for (int i = 0; i < size; i++) {
                        DialerRecordingBean dialerRecordingBean = recordingList.get(i);
                        // Null entries and entries without a URL get no row. If every entry is
                        // skipped, the list stays visible but empty and the no-record text stays
                        // hidden.
                        if (dialerRecordingBean == null || TextUtils.isEmpty(dialerRecordingBean.getUrl())) {
                            continue;
                        }
                        LinearLayout injectView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialer_call_result_recording_item, null);
                        // Each row is 50 dp tall and spans the full width.
                        injectView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(50)));
                        final TextView hourText = (TextView) injectView.findViewById(R.id.play_time_hour_tv);
                        final TextView minuteText = (TextView) injectView.findViewById(R.id.play_time_min_tv);
                        final TextView secondText = (TextView) injectView.findViewById(R.id.play_time_sec_tv);
                        // 时、分、秒文本统一使用两位数字 "44" 的宽度
                        float textWidth = (float) Math.round(hourText.getPaint().measureText("44"));
                        // The width of "44" is measured and rounded, then applied to hour, minute
                        // and second alike, so the time display does not shift as digits change.
                        hourText.setWidth(Math.round(textWidth));
                        minuteText.setWidth(Math.round(textWidth));
                        secondText.setWidth(Math.round(textWidth));
                        TextView totalTimeTextView = (TextView) injectView.findViewById(R.id.total_time_tv);
                        final ImageView playImage = (ImageView) injectView.findViewById(R.id.play_iv);
                        // The icon is registered for the shared deselect loops before its player
                        // is ready; it and the tap area stay disabled until onPrepared.
                        playButtons.add(playImage);
                        playImage.setEnabled(false);
                        SeekBar seekBar = (SeekBar) injectView.findViewById(R.id.seek_bar);
                        FrameLayout playerLayout = injectView.findViewById(R.id.fl_call_record_play);
                        playerLayout.setEnabled(false);
                        // Single-element arrays let the listeners and lambdas of this row share
                        // state they must reassign, since captured locals have to be effectively
                        // final. canStartPlay becomes true in onPrepared, and timer and timerTask
                        // hold the row's progress ticker.
                        final boolean[] canStartPlay = {false};
                        final Timer[] timer = {null};
                        final TimerTask[] timerTask = {null};
                        // 预加载进度
                        final int[] bufferedProgress = {0};
                        // Each row owns its player; adding it to mediaPlayers lets the receiver
                        // and other rows pause it.
                        final MediaPlayer player = new MediaPlayer();
                        mediaPlayers.add(player);
                        player.setLooping(false);
                        // 缓冲更新
                        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                            // Secondary progress is max × percent / 100. Before preparation the
                            // bar's default max is 100, so 25 % gives 25. The percent is stored so
                            // onPrepared can recompute it once max becomes the duration.
                            @Override
                            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                                bufferedProgress[0] = percent;
                                int bufferedProgressWidth = (int) (1.0 * seekBar.getMax() * percent / 100);
                                seekBar.setSecondaryProgress(bufferedProgressWidth);
                            }
                        });
                        // 播放结束触发action
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            // Acts only when this row's icon is selected. It then resets the bar,
                            // the labels and the player to the start, so the next tap plays from
                            // the beginning.
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                ImageView tv = playImage;
                                if (tv != null && tv.isSelected() && player != null) {
                                    tv.setSelected(false);
                                    seekBar.setProgress(0);
                                    // The labels take the first three colon-separated parts of
                                    // TimeUtil.formatSeconds, with any empty part shown as 00; an
                                    // empty result sets all three to 00.
                                    String t = TimeUtil.formatSeconds(0);
                                    if (!TextUtils.isEmpty(t)) {
                                        String[] arr = t.split(":");
                                        hourText.setText(TextUtils.isEmpty(arr[0]) ? "00" : arr[0]);
                                        minuteText.setText(TextUtils.isEmpty(arr[1]) ? "00" : arr[1]);
                                        secondText.setText(TextUtils.isEmpty(arr[2]) ? "00" : arr[2]);
                                    } else {
                                        hourText.setText("00");
                                        minuteText.setText("00");
                                        secondText.setText("00");
                                    }
                                    player.seekTo(0);
                                }
                            }
                        });
                        // 异常触发
                        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            // A playback error disables this row and releases its player.
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                return onPlaybackError(playImage, playerLayout, player, mediaPlayer, what, extra);
                            }
                        });
                        // 播放源准备监听
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            // Marks the row playable and enables its controls. The total label
                            // uses whole seconds, so a duration of 125400 ms is formatted from
                            // 125. The bar's max is the duration in milliseconds, so progress
                            // values and seekTo share one unit.
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                canStartPlay[0] = true;
                                String totalTime = TimeUtil.formatSeconds(mediaPlayer.getDuration() / 1000);
                                totalTimeTextView.setText(totalTime);
                                seekBar.setMax(mediaPlayer.getDuration());
                                playImage.setEnabled(true);
                                playerLayout.setEnabled(true);
                                // Recomputes the buffered bar from the stored percent now that max
                                // is the duration: 25 % of 120000 gives 30000.
                                int bufferedProgressWidth = (int) (1.0 * seekBar.getMax() * bufferedProgress[0] / 100);
                                seekBar.setSecondaryProgress(bufferedProgressWidth);
                            }
                        });
                        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            // Info events are not handled here.
                            @Override
                            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                                return false;
                            }
                        });
                        // prepareAsync returns at once, and onPrepared or onError follows later. A
                        // bad data source disables the row and releases the player before it is
                        // ever prepared.
                        try {
                            player.setDataSource(dialerRecordingBean.getUrl());
                            player.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                            playImage.setEnabled(false);
                            playerLayout.setEnabled(false);
                            releasePlayer(player);
                        }

                        // Only the first tap within 500 ms counts, so double taps do not toggle
                        // twice. The handler runs on the main thread because it changes views and
                        // the player.
                        RxView.clicks(playerLayout)
                                .throttleFirst(500, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(o -> togglePlaybackInternal(player, playImage, timerTask, timer, playerLayout, canStartPlay, seekBar, hourText, minuteText, secondText, o));


                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            // Only user drags update the labels and seek the player; programmatic
                            // updates from the ticker fall through. Progress is in milliseconds,
                            // so 65000 is shown as 65 seconds. If seeking throws
                            // IllegalStateException, the row is disabled and the player released.
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (fromUser) {
                                    String t = TimeUtil.formatSeconds(progress / 1000);
                                    if (!TextUtils.isEmpty(t)) {
                                        String[] arr = t.split(":");
                                        hourText.setText(TextUtils.isEmpty(arr[0]) ? "00" : arr[0]);
                                        minuteText.setText(TextUtils.isEmpty(arr[1]) ? "00" : arr[1]);
                                        secondText.setText(TextUtils.isEmpty(arr[2]) ? "00" : arr[2]);
                                    } else {
                                        hourText.setText("00");
                                        minuteText.setText("00");
                                        secondText.setText("00");
                                    }
                                    try {
                                        if (player != null) {
                                            player.seekTo(progress);
                                        }
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                        playImage.setEnabled(false);
                                        playerLayout.setEnabled(false);
                                        releasePlayer(player);
                                    }
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            // Releasing the thumb on a paused but prepared row starts playback
                            // from the new position, following the same path as a tap on a paused
                            // row: other players pause, other icons clear, this player starts and
                            // the ticker begins.
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // 修改进度后开始播放
                                if (!playImage.isSelected() && player != null && canStartPlay[0]) {
                                    try {
                                        playImage.setSelected(true);
                                        // 暂停所有的播放
                                        List<MediaPlayer> tmpPlayers = mediaPlayers;
                                        if (tmpPlayers != null) {
                                            for (MediaPlayer otherPlayer : tmpPlayers) {
                                                if (otherPlayer != null && !otherPlayer.equals(player)) {
                                                    if (otherPlayer.isPlaying()) {
                                                        otherPlayer.pause();
                                                    }
                                                }
                                            }
                                        }
                                        // 所有选中的播放按钮的 ui 状态 改为 未选中
                                        List<ImageView> tempPlayButtons = playButtons;
                                        if (tempPlayButtons != null) {
                                            for (ImageView view : tempPlayButtons) {
                                                if (view != null && !view.equals(playImage)) {
                                                    view.setSelected(false);
                                                }
                                            }
                                        }
                                        // 开始播放当前录音。
                                        player.start();
                                        // An existing Timer is reused and its previous task
                                        // cancelled, so only one task updates this row at a time.
                                        if (timer[0] == null) {
                                            timer[0] = new Timer();
                                        }
                                        if (timerTask[0] != null) {
                                            timerTask[0].cancel();
                                        }
                                        timerTask[0] = new TimerTask() {
                                            @Override
                                            public void run() {
                                                // isDismissed is set by dismiss() or when the
                                                // window goes. From then on, this periodic task
                                                // stops itself instead of touching released players.
                                                if (isDismissed) {
                                                    // The task cancels both itself and its Timer, and
                                                    // nulls them so a later start builds fresh ones.
                                                    if (timer[0] != null) {
                                                        timer[0].cancel();
                                                        timer[0] = null;
                                                    }
                                                    if (timerTask[0] != null) {
                                                        timerTask[0].cancel();
                                                        timerTask[0] = null;
                                                    }
                                                    return;
                                                }
                                                // Views may be touched only on the UI thread, so
                                                // each tick posts its update through the app
                                                // activity. The bar and labels change only while the
                                                // player is playing.
                                                Activity activity = VarComponent.getAppActivity();
                                                activity.runOnUiThread(() -> {
                                                    try {
                                                        if (player != null && player.isPlaying()) {
                                                            int playProgress = player.getCurrentPosition();
                                                            seekBar.setProgress(playProgress);
                                                            int currentSecond = playProgress / 1000;
                                                            String t = TimeUtil.formatSeconds(currentSecond);
                                                            if (!TextUtils.isEmpty(t)) {
                                                                String[] arr = t.split(":");
                                                                hourText.setText(TextUtils.isEmpty(arr[0]) ? "00" : arr[0]);
                                                                minuteText.setText(TextUtils.isEmpty(arr[1]) ? "00" : arr[1]);
                                                                secondText.setText(TextUtils.isEmpty(arr[2]) ? "00" : arr[2]);
                                                            } else {
                                                                hourText.setText("00");
                                                                minuteText.setText("00");
                                                                secondText.setText("00");
                                                            }
                                                        }
                                                    } catch (IllegalStateException e) {
                                                        e.printStackTrace();
                                                        playImage.setEnabled(false);
                                                        playerLayout.setEnabled(false);
                                                    }
                                                });
                                            }
                                        };
                                        // Runs immediately and then every 10 ms.
                                        timer[0].schedule(timerTask[0], 0L, 10L);
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                        playImage.setEnabled(false);
                                        playerLayout.setEnabled(false);
                                        releasePlayer(player);
                                    }
                                }
                            }
                        });

                        recordingListLayout.addView(injectView);
                    }

                } else {
                    noRecordText.setVisibility(View.VISIBLE);
                    recordingListLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Entry mode shows the Save button, uses the trimmed noteText as the title, hides the
            // finished-call details and preselects one outcome.
            if (saveButton != null) {
                saveButton.setVisibility(View.VISIBLE);
            }
            if (titleText != null && !TextUtils.isEmpty(noteText)) {
                titleText.setText(noteText.trim());
            }
            finishMessageLayout.setVisibility(View.GONE);
            // The preselected button also becomes selectedOutcomeButton, so saving without a click
            // sends that outcome.
            if (defaultToBadNumber) {
                badNumberButton.setSelected(true);
                selectedOutcomeButton = badNumberButton;
            } else {
                talkedButton.setSelected(true);
                selectedOutcomeButton = talkedButton;
            }
        }
    }

    /**
     * The mediaPlayer, what and extra arguments are not used; it is the row's own player that is
     * released. Returning false reports the error as not handled.
     */
    private boolean onPlaybackError(ImageView playImage, FrameLayout playerLayout, MediaPlayer player, MediaPlayer mediaPlayer, int what, int extra) {

        playImage.setEnabled(false);
        playerLayout.setEnabled(false);
        releasePlayer(player);
        return false;
    }

    /**
     * A selected icon means the row is playing. A tap then pauses it and cancels the ticker;
     * otherwise the tap selects the icon and, only once prepared, starts playback. While
     * canStartPlay is false the icon is marked selected but nothing starts.
     */
    private void togglePlaybackInternal(MediaPlayer player, ImageView playImage, TimerTask[] timerTask, Timer[] timer, FrameLayout playerLayout, boolean[] canStartPlay, SeekBar seekBar, TextView hourText, TextView minuteText, TextView secondText, Object o) throws Exception {
        if (player != null) {
            if (playImage.isSelected()) {
                playImage.setSelected(false);
                try {
                    player.pause();

                    // Both Timer and task are nulled because a cancelled Timer cannot take new
                    // tasks, and the next start has to create a new one.
                    if (timerTask[0] != null) {
                        timerTask[0].cancel();
                        timerTask[0] = null;
                    }
                    if (timer[0] != null) {
                        timer[0].cancel();
                        timer[0] = null;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    playImage.setEnabled(false);
                    playerLayout.setEnabled(false);
                    releasePlayer(player);
                }
            } else {
                playImage.setSelected(true);
                // Before starting, every other player is paused and every other icon cleared, so
                // only this row plays and shows as playing.
                if (canStartPlay[0]) {
                    try {
                        // 暂停所有的播放
                        List<MediaPlayer> tmpPlayers = mediaPlayers;
                        if (tmpPlayers != null) {
                            for (MediaPlayer otherPlayer : tmpPlayers) {
                                if (otherPlayer != null && !otherPlayer.equals(player)) {
                                    if (otherPlayer.isPlaying()) {
                                        otherPlayer.pause();
                                    }
                                }
                            }
                        }
                        // 所有选中的播放按钮的 ui 状态 改为 未选中
                        List<ImageView> tempPlayButtons = playButtons;
                        if (tempPlayButtons != null) {
                            for (ImageView view : tempPlayButtons) {
                                if (view != null && !view.equals(playImage)) {
                                    view.setSelected(false);
                                }
                            }
                        }
                        // 开始播放当前录音。
                        player.start();
                        // A Timer is created only when none exists, for example after a pause
                        // nulled it, and any old task is cancelled before the replacement is
                        // scheduled.
                        if (timer[0] == null) {
                            timer[0] = new Timer();
                        }
                        if (timerTask[0] != null) {
                            timerTask[0].cancel();
                        }
                        timerTask[0] = new TimerTask() {
                            @Override
                            public void run() {
                                // Once the dialog is gone, the task stops its own Timer instead of
                                // touching a released player.
                                if (isDismissed) {
                                    if (timer[0] != null) {
                                        timer[0].cancel();
                                        timer[0] = null;
                                    }
                                    if (timerTask[0] != null) {
                                        timerTask[0].cancel();
                                        timerTask[0] = null;
                                    }
                                    return;
                                }
                                // The update is posted to the app activity's UI thread; it reads
                                // the position only while playing, so a paused row's labels stay
                                // unchanged.
                                Activity activity = VarComponent.getAppActivity();
                                activity.runOnUiThread(() -> {
                                    try {
                                        if (player != null && player.isPlaying()) {
                                            int playProgress = player.getCurrentPosition();
                                            seekBar.setProgress(playProgress);
                                            int currentSecond = playProgress / 1000;
                                            String t = TimeUtil.formatSeconds(currentSecond);
                                            if (!TextUtils.isEmpty(t)) {
                                                String[] arr = t.split(":");
                                                hourText.setText(TextUtils.isEmpty(arr[0]) ? "00" : arr[0]);
                                                minuteText.setText(TextUtils.isEmpty(arr[1]) ? "00" : arr[1]);
                                                secondText.setText(TextUtils.isEmpty(arr[2]) ? "00" : arr[2]);
                                            } else {
                                                hourText.setText("00");
                                                minuteText.setText("00");
                                                secondText.setText("00");
                                            }
                                        }
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                        playImage.setEnabled(false);
                                        playerLayout.setEnabled(false);
                                    }
                                });
                            }
                        };
                        // Starts at once and repeats every 10 ms, moving the bar and labels in
                        // step with playback.
                        timer[0].schedule(timerTask[0], 0L, 10L);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        playImage.setEnabled(false);
                        playerLayout.setEnabled(false);
                        releasePlayer(player);
                    }
                }
            }
        }
    }

    /**
     * Sends one analytics event naming the selected outcome; nothing is sent without a selection.
     * It is called only after a successful save.
     */
    private void trackOutcomeSelection() {
        if (selectedOutcomeButton == null) {
            return;
        }

        switch (selectedOutcomeButton.getId()) {
            case R.id.dialer_outcome_talked:
                GaProvider.trackEventWithLabel("Lead Details_Call", "Call Result Page", "Select Talked");
                break;

            case R.id.dialer_outcome_voice_message:
                GaProvider.trackEventWithLabel("Lead Details_Call", "Call Result Page", "Select Voice Message");
                break;

            case R.id.dialer_outcome_no_answer:
                GaProvider.trackEventWithLabel("Lead Details_Call", "Call Result Page", "Select No Answer");
                break;

            case R.id.dialer_outcome_bad_number:
                GaProvider.trackEventWithLabel("Lead Details_Call", "Call Result Page", "Select Bad Number");
                break;

            case R.id.dialer_outcome_dnc_contact:
                GaProvider.trackEventWithLabel("Lead Details_Call", "Call Result Page", "Select DNC Contact");
                break;

            case R.id.dialer_outcome_dnc_number:
                GaProvider.trackEventWithLabel("Lead Details_Call", "Call Result Page", "Select DNC Number");
                break;
        }
    }

    /**
     * Reads the note and outcome first, then shows the overlay and hands everything to
     * addUpdateActivity, with finishActivity passed through unchanged. Both callbacks run their UI
     * work on the app activity's UI thread. Failure only hides the overlay, leaving the dialog
     * open for another try; success hides it, broadcasts a lead update, tracks the outcome, shows
     * a toast and dismisses.
     */
    private void saveCallResult(boolean finishActivity) {
        // The note is sent exactly as typed, untrimmed, and may be empty.
        String note = noteInput.getText().toString();
        String outcome = getSelectedOutcome();

        if (!isLoading()) {
            showLoading();
        }

        PeopleActivityUtil.IAddActivityInterface listener = new PeopleActivityUtil.IAddActivityInterface() {
            @Override
            public void onFailure() {
                VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoading()) {
                            hideLoading();
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoading()) {
                            hideLoading();
                        }
                        LeadDetailInfoUpdateBroadcast.sendDefaultUpdate();
                        trackOutcomeSelection();
                        Methods.showToast(R.string.communication_add_success_toast, false);
                        dismiss();
                    }
                });
            }
        };
        // The save event is tracked when the request starts, whether or not it later succeeds.
        GaProvider.trackEventWithLabel("Lead Details_Call", "Call Result Page", "Save Call Result");
        PeopleActivityUtil.getInstance().addUpdateActivity(EstateApplication.getContext(),
                leadId, callId, outcome, ratingScore, note, finishActivity, listener);

    }

    /**
     * Maps the selected button's id to its outcome string. No selection counts as Talked, while a
     * view whose id matches none of the six cases yields null.
     */
    private String getSelectedOutcome() {
        if (selectedOutcomeButton == null) {
            return context.getString(R.string.dialer_outcome_talked);
        }

        switch (selectedOutcomeButton.getId()) {
            case R.id.dialer_outcome_bad_number:
                return context.getString(R.string.dialer_outcome_bad_number);
            case R.id.dialer_outcome_dnc_contact:
                return context.getString(R.string.dialer_outcome_dnc_Contact);
            case R.id.dialer_outcome_dnc_number:
                return context.getString(R.string.dialer_outcome_dnc_number);
            case R.id.dialer_outcome_no_answer:
                return context.getString(R.string.dialer_outcome_no_answer);
            case R.id.dialer_outcome_talked:
                return context.getString(R.string.dialer_outcome_talked);
            case R.id.dialer_outcome_voice_message:
                return context.getString(R.string.dialer_outcome_voice_message);
        }

        return null;
    }

    /**
     * Matching is exact and case-sensitive, so "no answer" selects nothing. No earlier selection
     * is cleared here; it is called only from populateCallRecord.
     */
    private void selectOutcome(String outcome) {
        switch (outcome) {
            case "Bad Number":
                badNumberButton.setSelected(true);
                selectedOutcomeButton = badNumberButton;
                break;
            case "DNC Contact":
                dncContactButton.setSelected(true);
                selectedOutcomeButton = dncContactButton;
                break;
            case "DNC Number":
                dncNumberButton.setSelected(true);
                selectedOutcomeButton = dncNumberButton;
                break;
            case "No Answer":
                noAnswerButton.setSelected(true);
                selectedOutcomeButton = noAnswerButton;
                break;
            case "Talked":
                talkedButton.setSelected(true);
                selectedOutcomeButton = talkedButton;
                break;
            case "Voice Message":
                voiceMessageButton.setSelected(true);
                selectedOutcomeButton = voiceMessageButton;
                break;
        }
    }

    /**
     * The left slot is a back button that dismisses without saving.
     */
    @Override
    public View createLeftTitleView(Context context, ViewGroup viewGroup) {
        ImageView imageView = TitleBarUtils.createBackButton(context);
        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return imageView;
    }

    @Override
    public View createTitleView(Context context, ViewGroup viewGroup) {
        // The centre slot holds the Save button, which calls saveCallResult(true).
        saveButton = TitleBarUtils.createLeftTextButton(context, "Save");
        // The colour is taken from the dialog's own context, not from the title bar's context
        // argument.
        saveButton.setTextColor(this.context.getResources().getColor(R.color.common_color_2492fc));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCallResult(true);
            }
        });
        return saveButton;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup viewGroup) {
        // The right slot holds the title text that populateCallRecord fills in each mode.
        titleText =  TitleBarUtils.createTitleTextView(context);
        return titleText;
    }

    /**
     * Nothing needs to happen when the title bar is detached or attached.
     */
    @Override
    public void detachTitleBar(ViewGroup viewGroup) {

    }

    @Override
    public void attachTitleBar(ViewGroup viewGroup) {

    }

    /**
     * Acts only for an Activity context that is not yet destroyed; otherwise nothing runs, not
     * even super.dismiss(). After the window closes, every player is released, the receiver is
     * unregistered once, the keyboard is hidden and isDismissed is set.
     */
    @Override
    public void dismiss() {
        if (context instanceof Activity) {
            if (!((Activity) context).isDestroyed()) {
                super.dismiss();

                // The loop is inside one try block, so an exception from one release skips the
                // rest. The list itself is left as it is.
                List<MediaPlayer> tmpPlayers = mediaPlayers;
                if (tmpPlayers != null && tmpPlayers.size() > 0) {
                    try {
                        for (MediaPlayer player : tmpPlayers) {
                            if (player != null) {
                                player.release();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The flag keeps unregisterReceiver from running a second time after show or
                // onDetachedFromWindow has already done it.
                if (!isDismissed) {
                    context.unregisterReceiver(callStateReceiver);
                }
                ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // The activity's soft-input mode is set to keep the keyboard hidden, and the note
                // field's keyboard is closed as well.
                if (noteInput != null) {
                    Methods.hideSoftInput(noteInput);
                }
                // Set last; from here on running timer tasks cancel themselves on their next tick.
                isDismissed = true;
            }
        }
    }

    /**
     * Posts the change to the app activity's UI thread, so callers on any thread may use it.
     * Without an app activity or an overlay nothing happens.
     */
    public void showLoading() {
        if (VarComponent.getAppActivity() == null || loadingView == null) return;
        VarComponent.getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Mirrors showLoading: the hide is posted to the UI thread and skipped when there is no app
     * activity or no overlay.
     */
    public void hideLoading() {
        if (loadingView == null || VarComponent.getAppActivity() == null) return;
        VarComponent.getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated content fills the dialog in both directions.
        setContentView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }


    /**
     * Back always dismisses and is consumed, so the default Dialog handling never sees it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        // Only an Activity context is shown; a non-Activity context neither shows the dialog nor
        // unregisters the receiver here.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                super.show();
                // The window size and soft-input mode are set after super.show(), making the
                // dialog full-screen and resizing it when the keyboard opens.
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else if (!isDismissed) {
                // A dialog that never shows is never dismissed, so its receiver goes now.
                context.unregisterReceiver(callStateReceiver);
                // Marking the dialog dismissed keeps dismiss and onDetachedFromWindow from
                // unregistering the receiver again.
                isDismissed = true;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The window also goes without dismiss() when the activity is destroyed under the dialog:
        // the receiver goes and the timers are told to stop then too.
        if (!isDismissed) {
            // Only the first of the three unregister paths acts; the flag also tells the row
            // timers to stop.
            context.unregisterReceiver(callStateReceiver);
            isDismissed = true;
        }
    }
}
