/*
 * Drives a chat session's input bar: typed text, a rich-message (MMS) picture preview, a grid of
 * action buttons and hold-to-talk voice recording, all sending through container.proxy. The
 * constructor calls initViews, which looks up every view before wiring the text watcher, recorder,
 * animations and actions, so later steps can rely on those fields being set. Text edits pass
 * through one TextWatcher that trims, swaps emoticons and shows a length tip. Voice recording is a
 * small state machine shared by TouchListener, TickListener and the AudioRecorder callbacks
 * through the recording, holding and radius fields.
 */
package com.meltavex.estate.uikit.session.module.input;

import com.meltavex.estate.android.dialerlisten.PermissionUtil;
import com.meltavex.estate.android.utils.ClickUtil;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.MaxHeightRecyclerView;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.common.ui.imageview.MaskRoundImageView;
import com.meltavex.estate.uikit.session.SessionCustomization;
import com.meltavex.estate.uikit.session.actions.BaseAction;
import com.meltavex.estate.uikit.session.activity.ImgActivity;
import com.meltavex.estate.uikit.session.emoji.EmoticonPickerView;
import com.meltavex.estate.uikit.session.emoji.IEmoticonSelectedListener;
import com.meltavex.estate.uikit.session.emoji.MoonUtil;
import com.meltavex.estate.uikit.session.module.Container;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The panel is its own AudioRecorder callback (passed as this in initRecorder), so the record
 * lifecycle methods near the end set the recording flag and send the finished audio.
 */
public class InputPanel implements IEmoticonSelectedListener, IAudioRecordCallback {

    // modules
    private Container container;
    private View rootView;

    // data
    private boolean keyboardShown = true;
    private boolean inputEnabled = true;
    /**
     * Set from outside through setBelongsToLeadPond; when true, operations 6 and 7 stop with a
     * toast instead of running their action.
     */
    private boolean belongsToLeadPond = false;
    /**
     * Created with the no-argument constructor, so it posts to the constructing thread's Looper;
     * the keyboard tasks it runs touch views, so the panel must be built on the UI thread.
     */
    private Handler handler;
    private AudioRecorder audioRecorder;
    /**
     * Set true only in onRecordStart and false in finishRecord; updateRecordState and onRecordFail
     * do nothing visible while it is false.
     */
    private boolean recording; // 是否正在语音录制
    /**
     * True while the finger is dragged outside the record button ("release to cancel");
     * package-private so TickListener can read it, and reset to false by startRecording.
     */
    boolean holding; // 是否按住状态

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is attached only to sendButton, so this identity check always passes in
            // the shown wiring.
            if (view == sendButton) {
                sendText();
            }
        }
    };

    // view
    private Button sendButton;
    private EditText editText;
    private Chronometer recordTimer;
    private TextView textCountView;

    // recording
    private View recordLayout;

    private ImageView recorderImage;
    /**
     * Package-private because TouchListener uses it as the hit target for all press, move and
     * release checks.
     */
    View recorderInnerImage;
    private MaskRoundImageView recorderOuterImage;
    TextView recorderTip;

    // 发号码
    private LinearLayout senderIdContainer;

    // 拨出号码
    private TextView outboundCallNumDescribe;

    // 拨出号码描述
    private TextView outboundCallNumDefault;

    //拨出号码类型
    private TextView outboundCallTypeDefault;

    private ImageView arrowIcon;

    private CardView numContainer;

    private MaxHeightRecyclerView numRecycler;

    // actions
    private Map<Integer, BaseAction> actions;

    // action icon
    private RecyclerView operationBarRecycler;
    private OperationAdapter operationAdapter;
    private SessionCustomization customization;
    private EmoticonPickerView emoticonPickerView; // 贴图表情控件

    // mms zoom
    private LinearLayout mmsZoomLayout;
    private RoundedImageView mmsZoomImage;


    public InputPanel(final Container container, View rootView, Map<Integer, BaseAction> actions) {
        // Delegates with the final flag set to true.
        this(container, rootView, actions, true);
    }

    public InputPanel(final Container container, View rootView, Map<Integer, BaseAction> actions,
                      boolean isTextAudioSwitchShow) {
        this.container = container;
        this.rootView = rootView;
        this.actions = actions;
        handler = new Handler();

        // Field initializers such as defaultRadius and minRadius have already run at this point,
        // so initAnimations can use them.
        initViews();
    }

    private boolean isTeamSession() {
        // Any container.lastTime other than -1, or a positive TeamCreateHelper.isAgentToLeads
        // check on container.team, counts as a team session; the result only decides whether the
        // 160-character tip is shown.
        return container.lastTime != -1 || TeamCreateHelper.isAgentToLeads(container.team);
    }

    private void initViews() {
        // Must run first: initInput needs editText and sendButton, initRecorder needs
        // recorderInnerImage and recordTimer, initAnimations needs recorderOuterImage, and
        // bindOperationClicks needs operationAdapter, all assigned in findViews.
        findViews();
        initInput();
        initRecorder();
        initAnimations();
        bindActions();
        bindOperationClicks();
    }

    private void bindOperationClicks() {
        operationAdapter.setOnItemClickListener((a, v, p)->{
            onOperationClick(a, v, p);
        });
    }

    private void bindActions() {
        // A null map leaves every action unbound; onOperationClick checks for null again before
        // each use.
        if (actions == null) {
            return;
        }
        // Only keys 1 to 10 receive an index and the container; the key is the same operation code
        // that onOperationClick uses to find the action.
        if (actions.get(1) != null) {
            actions.get(1).setIndex(1);
            actions.get(1).setContainer(container);
        }
        if (actions.get(2) != null) {
            actions.get(2).setIndex(2);
            actions.get(2).setContainer(container);
        }
        if (actions.get(3) != null) {
            actions.get(3).setIndex(3);
            actions.get(3).setContainer(container);
        }
        if (actions.get(4) != null) {
            actions.get(4).setIndex(4);
            actions.get(4).setContainer(container);
        }
        if (actions.get(5) != null) {
            actions.get(5).setIndex(5);
            actions.get(5).setContainer(container);
        }
        if (actions.get(6) != null) {
            actions.get(6).setIndex(6);
            actions.get(6).setContainer(container);
        }
        if (actions.get(7) != null) {
            actions.get(7).setIndex(7);
            actions.get(7).setContainer(container);
        }
        if (actions.get(8) != null) {
            actions.get(8).setIndex(8);
            actions.get(8).setContainer(container);
        }
        if (actions.get(9) != null) {
            actions.get(9).setIndex(9);
            actions.get(9).setContainer(container);
        }
        if (actions.get(10) != null) {
            actions.get(10).setIndex(10);
            actions.get(10).setContainer(container);
        }
    }

    private void initAnimations() {
        // These two view animations are played on the inner and outer circles while recording with
        // the finger on the button, and cancelled when it is dragged away.
        scaleInAnim = AnimationUtils.loadAnimation(container.activity, R.anim.record_scale_in_out);
        scaleOutAnim = AnimationUtils.loadAnimation(container.activity, R.anim.record_scale_out_in);
        // Grows the outer circle's radius from one third to two thirds of the portrait screen
        // width; for a width of 1080 px that is 360 to 720 px.
        radiusAnimator = ObjectAnimator.ofInt(recorderOuterImage, "radius", minRadius, 2 * Variables.screenWidthForPortrait / 3);
        radiusAnimator.setInterpolator(new AccelerateInterpolator());
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Marks that the grow animation has produced frames; updateRecordState will not
                // start shrinkAnimator while this is true, until an inward move resets it.
                radiusUpdated = true;
            }
        });
    }

    private void initRecorder() {
        // Built only once per panel, recording AAC with 2 * 60 as its maximum length; reaching it
        // calls onRecordReachedMaxTime.
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(container.activity, RecordType.AAC, 2 * 60, this);
        }
        // Both listeners are static nested classes that reach the panel through a field set right
        // after construction, so they must not be used before that assignment.
        TouchListener touchListener = new TouchListener();
        touchListener.panel = this;
        recorderInnerImage.setOnTouchListener(touchListener);
        TickListener tickListener = new TickListener();
        tickListener.panel = this;
        recordTimer.setOnChronometerTickListener(tickListener);
    }

    private void initInput() {
        setupEditListeners();
        // Passing false leaves any existing text in place.
        clearInput(false);
        sendButton.setOnClickListener(sendClickListener);
    }

    private void setupEditListeners() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only a touch down schedules the keyboard, 200 ms later; returning false lets the
                // EditText still handle the touch itself, such as placing the cursor.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    scheduleShowInput(true);
                }

                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            // Values carried from the earlier callbacks of the same edit into afterTextChanged.
            private String lastText;
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recorded so replaceEmoticons scans only the range that was just inserted rather
                // than the whole text.
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSendButton();
                MoonUtil.replaceEmoticons(container.activity, editable, start, count);
                int newSelection = editText.getSelectionEnd();
                // The watcher detaches itself while deleting, otherwise each delete below would
                // re-enter afterTextChanged recursively.
                editText.removeTextChangedListener(this);

                // Deletes one character before the cursor at a time until the text is at most 3000
                // long; pasting 5 characters at the end of 2998 gives 3003, so the last 3 pasted
                // characters go. The loop also stops if the cursor reaches 0.
                while (editable.length() > 3000 && newSelection > 0) {
                    editable.delete(newSelection - 1, newSelection);
                    newSelection--;
                }
                editText.setSelection(newSelection);
                editText.addTextChangedListener(this);

                // 状态校验，tip
                if (isTeamSession()) {
                    if (editable.length() > 160) {
                        textCountView.setVisibility(View.VISIBLE);
                        String text = container.activity.getResources().getString(R.string.virtual_msg_text_count_overflow_tip,
                                editable.length());
                        textCountView.setText(text);
                    } else {
                        textCountView.setVisibility(View.GONE);
                    }
                } else {
                    textCountView.setVisibility(View.GONE);
                }

                // lastText was taken in beforeTextChanged, so any edit that changes the content
                // schedules showKeyboardTask 200 ms later.
                if (!TextUtils.equals(lastText, editable)) {
                    handler.postDelayed(showKeyboardTask, 200);
                }
                lastText = editable.toString();
            }
        });
    }

    private void onOperationClick(BaseQuickAdapter a, View v, int p) {
        // p is the position in the adapter's data list, and the item's action code, not its
        // position, selects the branch.
        OperationMode operation = operationAdapter.getData().get(p);
        switch (operation.getAction()) {
            case 0:
                hideKeyboard();
                // Action 0 toggles the voice panel: if the record layout is visible it is hidden,
                // otherwise shown; the keyboard is hidden first so both are not open together.
                updateVoiceIcon(recordLayout.getVisibility() == View.VISIBLE ? false : true);
                break;
            case 1:
                if (actions != null && actions.get(1) != null) {
                    actions.get(1).onClick();
                }
                break;
            case 2:
                if (actions != null && actions.get(2) != null) {
                    actions.get(2).onClick();
                }

                break;
            case 3:
                if (actions != null && actions.get(3) != null) {
                    actions.get(3).onClick();
                }
                break;
            case 4:
                if (actions != null && actions.get(4) != null) {
                    actions.get(4).onClick();
                }
                break;
            case 5:
                // Operations 5, 6 and 7 require container.enabled; without it a specific toast is
                // shown and the action is not run.
                if (!container.enabled) {
                    Methods.showToast(R.string.no_auth_to_send_sms, false);
                    return;
                }
                if (actions != null && actions.get(5) != null) {
                    actions.get(5).onClick();
                }
                break;
            case 6:
                if (!container.enabled) {
                    Methods.showToast(R.string.no_auth_to_send_task, false);
                    return;
                }

                // Leads in the lead pond cannot get tasks or appointments (6 and 7), checked after
                // the permission gate.
                if (this.belongsToLeadPond) {
                    Methods.showToast(R.string.lead_belong_lead_pond, false);
                    return;
                }

                if (actions != null && actions.get(6) != null) {
                    actions.get(6).onClick();
                }
                break;
            case 7:
                if (!container.enabled) {
                    Methods.showToast(R.string.no_auth_to_send_appointment, false);
                    return;
                }
                if (this.belongsToLeadPond) {
                    Methods.showToast(R.string.lead_belong_lead_pond, false);
                    return;
                }

                if (actions != null && actions.get(7) != null) {
                    actions.get(7).onClick();
                }
                break;
            case 8:
                if (actions != null && actions.get(8) != null) {
                    actions.get(8).onClick();
                }
                break;
            case 9:
                if (actions != null && actions.get(9) != null) {
                    actions.get(9).onClick();
                }
                break;
            case 10:
                if (actions != null && actions.get(10) != null) {
                    actions.get(10).onClick();
                }
                break;
        }
    }

    private void onZoomClose(View v) {
        // Closing the preview also re-evaluates the send button, which disables it when the text
        // is empty.
        mmsZoomLayout.setVisibility(View.GONE);
        updateSendButton();
    }

    private void onZoomImageClick(View v) {
        // Opens the full image only when a non-empty uri has been loaded into the preview.
        if (!TextUtils.isEmpty(mmsZoomImage.getUri())) {
            ImgActivity.launch(container.activity, mmsZoomImage.getUri());
        }
    }

    private void onSenderIdToggle(View v) {
        // Flips the number list between shown and hidden, and keeps the arrow pointing down when
        // hidden and up when shown.
        if (numContainer.getVisibility() == View.VISIBLE) {
            numContainer.setVisibility(View.GONE);
            arrowIcon.setImageDrawable(container.activity.getResources().getDrawable(R.drawable.arrow_down_vector, null));
        } else {
            numContainer.setVisibility(View.VISIBLE);
            arrowIcon.setImageDrawable(container.activity.getResources().getDrawable(R.drawable.arrow_up_vector, null));
        }
    }

    final boolean isTouchInside(View v, MotionEvent event) {
        // Compares raw screen coordinates with the view's on-screen position; edges count as
        // inside, so for a view at x 100 with width 200, rawX 300 is inside and 301 is not.
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        boolean result  = true;
        // 点的横轴坐标超出范围
        if (event.getRawX() < location[0] || event.getRawX() > location[0] + v.getWidth()) {
            result = false;
        }
        // 点的纵轴坐标超出范围
        if (event.getRawY() < location[1] || event.getRawY() > location[1] + v.getHeight()) {
            result = false;
        }

        // Besides answering, the check sets the pressed state of recorderInnerImage, whatever view
        // was passed in.
        if (result == false) {
            recorderInnerImage.setPressed(false);
            return false;
        }
        recorderInnerImage.setPressed(true);

        return true;
    }


    // 录音状态机

    final int defaultRadius = Methods.dpToPx(55);
    private Animation scaleInAnim;
    private Animation scaleOutAnim;
    private ObjectAnimator radiusAnimator;
    /**
     * lastRadius remembers the radius last applied, so updateRecordState acts only when the finger
     * moves to a new offset.
     */
    private int lastRadius = defaultRadius;
    int currentRadius = defaultRadius;
    /**
     * Below this radius the outer circle follows the finger directly; at or above it the animators
     * take over.
     */
    private int minRadius = Variables.screenWidthForPortrait * 1 / 3;
    private boolean animationStarted;
    private boolean radiusUpdated;
    private boolean shrinkStarted;
    private ObjectAnimator shrinkAnimator;
    /**
     * Created lazily on the first permission request and reused after that.
     */
    RxPermissions permissions;

    final void finishRecord(boolean cancel) {
        recording = false;
        // Clears the keep-screen-on flag that startRecording set.
        container.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The timer base is set when recording starts and reset in resetRecordUi, so elapsed time
        // under 1000 ms means a press shorter than one second.
        boolean tooShort = (SystemClock.elapsedRealtime() - recordTimer.getBase() < 1000);
        // A cancel, or a recording of at least one second, completes with the given cancel flag;
        // for example a 1.5 s release inside the button completes with cancel false and is sent
        // through onRecordSuccess.
        if (!tooShort || cancel) {
            if(audioRecorder != null){
           	 audioRecorder.completeRecord(cancel);                	
           }
           resetRecordUi();
       } else {
           // A short, non-cancelled recording is discarded by completing with cancel true,
           // followed by the too-short toast.
           if(audioRecorder != null){
            audioRecorder.completeRecord(true);
           }
           resetRecordUi();
           Methods.showToast(R.string.chat_voice_msg_too_short, false);
       }

    }

    final void startRecording() {
        // Keeps the screen awake for the whole recording; finishRecord clears the flag.
        container.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The recording flag becomes true only when the recorder calls onRecordStart back, so
        // moves before that are ignored by updateRecordState.
        audioRecorder.startRecord();
        holding = false;

        startRecordAnimation();
    }

    final void updateRecordOffset(View v, MotionEvent event) {
        // This local shadows the field; only the final max is written to the field.
        int currentRadius = 0;

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // 水平偏移：仅在横向超出按钮时计算
        if (event.getRawX() < location[0] || event.getRawX() > location[0] + v.getWidth()) {
            currentRadius = (int) Math.abs(event.getRawX() - (Variables.screenWidthForPortrait / 2));
        }

        int yOffset = 0;
        // 纵向偏移：仅在纵向超出按钮时计算
        if (event.getRawY() < location[1] || event.getRawY() > (location[1] + v.getHeight())) {
            yOffset = (int) Math.abs(event.getRawY() -
                    (location[1] + (v.getHeight() / 2)));

        }

        // The larger offset wins; a finger inside the button in both directions gives 0.
        this.currentRadius = Math.max(currentRadius, yOffset);
    }

    private void sendText() {
        String text = editText.getText().toString();

        // A visible picture preview turns the send into an MMS with the typed text and the
        // preview's uri; the text is cleared without checking a result.
        if (mmsZoomLayout.getVisibility() == View.VISIBLE) {
            mmsZoomLayout.setVisibility(View.GONE);
            container.proxy.sendMms(text, mmsZoomImage.getUri());
            clearInput(true);
        } else {
            IMMessage message = createTextMessage(text);
            // Plain text is cleared only when the proxy accepts the message, so a refused send
            // keeps the text for another try.
            if (container.proxy.sendMessage(message)) {
                clearInput(true);
            }
        }
       updateSendButton();
    }

    private void startRecordAnimation() {
        // This base is shared with finishRecord's one-second check and TickListener's elapsed
        // time.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
        recorderInnerImage.startAnimation(scaleInAnim);
        recorderOuterImage.startAnimation(scaleOutAnim);
    }



    /**
     * Only asks for permissions; recording does not start from here, so the user must press the
     * button again after granting.
     */
    final void requestPermissions() {
        if (permissions == null) {
            permissions = new RxPermissions(container.activity);
        }

        // The combined RxPermissions request emits one boolean, true only when all three
        // permissions are granted.
        permissions.request(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
                .subscribe(granted -> {
                    if (!granted) {
                        Methods.showToast(R.string.audio_and_storage_permission_guide_in_setting, false);
                    }
                });
    }

    private void resetRecordUi() {
        recordTimer.stop();
        // Resetting the base makes an unpaired finishRecord shortly after this see an elapsed time
        // under one second.
        recordTimer.setBase(SystemClock.elapsedRealtime());

        scaleInAnim.cancel();
        scaleOutAnim.cancel();
        radiusAnimator.cancel();

        // shrinkAnimator exists only after updateRecordState has created one.
        if (shrinkAnimator != null) {
            shrinkAnimator.cancel();
        }

        recorderInnerImage.clearAnimation();
        recorderOuterImage.clearAnimation();

        recorderInnerImage.setBackgroundResource(R.drawable.chat_record_inner_circle_selector);
        recorderInnerImage.setPressed(false);

        // Puts the outer circle back to its resting size and colour, whatever radius the drag left
        // it at.
        recorderOuterImage.setRadius(defaultRadius);
        recorderOuterImage.setColor(EstateApplication.getContext().getResources().getColor(R.color.white));

        recorderImage.setImageResource(R.drawable.chat_record_white);

        recordTimer.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.record_normal_color));
        recorderTip.setText(R.string.chat_hold_to_record_tip);
        recorderTip.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_787878));
    }

    /**
     * The argument is true when the finger is outside the button and false when inside; radius
     * handling runs first, visual state only on a change of holding.
     */
    final void updateRecordState(boolean holding) {
        // Nothing happens until onRecordStart has set recording.
        if (!recording) {
            return;
        }

        if (lastRadius != currentRadius) {

            if (currentRadius < minRadius) {
                // Dropping back below minRadius while outside clears the outer animation and
                // resets animationStarted, so the next outward crossing starts the grow animation
                // again.
                if (holding) {
                    recorderOuterImage.clearAnimation();
                    animationStarted = false;
                }

                // Below minRadius the circle tracks the offset directly, for example a 300 px
                // offset sets radius 300.
                recorderOuterImage.setRadius(currentRadius);

            } else if (!radiusAnimator.isRunning()) {

                // The first crossing of minRadius plays the full grow animation while
                // radiusAnimator is idle.
                if (!animationStarted) {
                    animationStarted = true;
                    radiusAnimator.start();
                } else if (lastRadius > currentRadius) {
                    // Moving back inward after that follows the finger directly and clears both
                    // flags, which allows one more outward animation.
                    recorderOuterImage.setRadius(currentRadius);
                    shrinkStarted = false;
                    radiusUpdated = false;
                } else {
                    // Moving outward again after an inward reset grows once from the current
                    // radius to two thirds of the width; the flag blocks repeats until the next
                    // inward move.
                    if (!shrinkStarted && !radiusUpdated) {
                        shrinkStarted = true;
                        if (shrinkAnimator != null) {
                            // Any earlier shrinkAnimator is cancelled before a new one is created,
                            // so only one drives the radius.
                            shrinkAnimator.cancel();
                            shrinkAnimator = null;
                        }

                        shrinkAnimator = ObjectAnimator.ofInt(recorderOuterImage, "radius", currentRadius, 2 * Variables.screenWidthForPortrait / 3);
                        shrinkAnimator.setInterpolator(new AccelerateInterpolator());
                        shrinkAnimator.start();
                    }
                }
            }

            // Updated only when the radius changed, which keeps the comparison above meaningful.
            lastRadius = currentRadius;
        }

        // Visual changes run only on a transition, so repeated move events on the same side do not
        // restart the pulse animations.
        if (this.holding == holding) {
            return;
        }

        this.holding = holding;

        if (holding) {
            // Outside the button: stop the pulse, show red and the hold colour, and tell the user
            // that releasing cancels.
            scaleInAnim.cancel();
            scaleOutAnim.cancel();
            recorderInnerImage.clearAnimation();
            recorderOuterImage.clearAnimation();

            recorderImage.setImageResource(R.drawable.chat_record_red);
            recorderInnerImage.setBackgroundResource(R.drawable.chat_record_circle_outer);
            recorderOuterImage.setColor(container.activity.getResources().getColor(R.color.record_hold_color));
            recordTimer.setTextColor(container.activity.getResources().getColor(R.color.white));

            recorderTip.setText(R.string.chat_release_to_cancel_tip);
            recorderTip.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.white));
        } else {
            // Back inside: restore white visuals, restart the pulse animations and tell the user
            // that releasing sends.
            scaleInAnim.cancel();
            scaleOutAnim.cancel();
            recorderInnerImage.clearAnimation();
            recorderOuterImage.clearAnimation();

            recorderImage.setImageResource(R.drawable.chat_record_white);
            recorderInnerImage.setBackgroundResource(R.drawable.chat_record_inner_circle_selector);
            recorderOuterImage.setColor(container.activity.getResources().getColor(R.color.white));
            recorderInnerImage.startAnimation(scaleInAnim);
            recorderOuterImage.startAnimation(scaleOutAnim);
            recordTimer.setTextColor(container.activity.getResources().getColor(R.color.red));

            recorderTip.setText(R.string.chat_release_to_send_tip);
            recorderTip.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_787878));
        }
    }

    // (行为接口) 显示软键盘
    private Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            // Posted with a delay from the edit touch and the text watcher; hideKeyboard removes
            // pending posts of it.
            showKeyboard(editText);
        }
    };

    private void showKeyboard(EditText editText) {

        // Focus is requested first so showSoftInput has a focused target.
        editText.requestFocus();

        if (!keyboardShown) {
            editText.setSelection(editText.getText().length());
            keyboardShown = true;
        }

        // 显示键盘
        InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the soft keyboard for editText, then tells the proxy the panel expanded and hides
        // the voice panel so the two are not shown together.
        imm.showSoftInput(editText, 0);
        // 显示键盘时，切换到文本输入按钮
        container.proxy.onInputPanelExpand();
        updateVoiceIcon(false);
    }

    // (行为接口) 隐藏软键盘
    private void hideKeyboard() {
        keyboardShown = false;

        // Drops any delayed show still pending, so a hide is not undone a moment later.
        handler.removeCallbacks(showKeyboardTask);
        InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = editText;
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        editText.clearFocus();
    }

    // 更新发送按钮状态
    public void updateSendButton() {
        // Enabled when there is typed text or a picture preview is showing, since either can be
        // sent.
        if (editText.length() > 0 || mmsZoomLayout.getVisibility() == View.VISIBLE) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }


    // 让inputPanel消耗收起操作，比如点击空白，返回键等。
    // return : 如果消耗了收起操作，则返回true，否则返回false
    public boolean collapse(boolean immediately) {
        // The result only reflects whether the emoticon picker was visible on entry; the hide and
        // the voice-icon reset are done either way.
        boolean respond = (emoticonPickerView != null && emoticonPickerView.getVisibility() == View.VISIBLE) ;

        // 展开时收起
        scheduleHideInput(immediately);
        updateVoiceIcon(false);

        return respond;
    }

    /**
     * ****************************** 覆写 ***********************************
     */

    /**
     * 创建消息，可在子类中覆写添加额外的消息内容。
     *
     * @param text 文本消息
     */
    protected IMMessage createTextMessage(String text) {
        // Subclasses may override this to add content; sendText uses it for every plain-text send.
        return MessageBuilder.createTextMessage(
                container.sessionId, // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
                container.sessionType, // 聊天类型，单聊或群组
                text // 文本内容
        );
    }

    // 延迟收回软键盘
    private void scheduleHideInput(boolean immediately) {
        // The hide task is created on first use and reused for every later schedule.
        if (hideInputTask == null) {
            hideInputTask = new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                }
            };
        }

        // A non-immediate hide waits one double-tap timeout, so a quick second tap can still be
        // handled before the keyboard goes.
        handler.postDelayed(hideInputTask, immediately ? 0 : ViewConfiguration.getDoubleTapTimeout());
    }

    private Runnable hideInputTask;

    // 延迟显示软键盘
    private void scheduleShowInput(boolean immediately) {
        // Only true posts the delayed show; false hides the keyboard at once instead of waiting.
        if (immediately) {
            handler.postDelayed(showKeyboardTask, 200);
        } else {
            hideKeyboard();
        }
    }

    /******************************
     * getter
     *******************************/

    public RoundedImageView getMmsZoomImage() {
        // Callers load a picture here; sendText and onZoomImageClick read its uri.
        return mmsZoomImage;
    }

    public LinearLayout getMmsZoomLayout() {
        return mmsZoomLayout;
    }

    public EditText getEditText() {
        return editText;
    }

    public OperationAdapter getOperationAdapter() {
        return operationAdapter;
    }

    public MaxHeightRecyclerView getRecyclerNum() {
        return numRecycler;
    }

    public CardView getNumContainer() {
        return numContainer;
    }

    public TextView getOutboundCallNumDefault() {
        return outboundCallNumDefault;
    }

    public TextView getOutboundCallTypeDefault() {
        return outboundCallTypeDefault;
    }

    public void insertText(String text){
        // Inserts at the selection start without replacing a selected range, and without moving
        // the cursor itself.
        int index = editText.getSelectionStart();
        Editable editable = editText.getText();
        editable.insert(index, text);
    }

    public boolean isRecording() {
        // Reads the recorder's own state, not the recording field, so it can be true before
        // onRecordStart arrives.
        return audioRecorder != null && audioRecorder.isRecording();
    }

    /**
     * 表情选择
     */
    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = editText.getText();
        // "/DEL" is sent as a delete key event, so it removes text exactly as the backspace key
        // would.
        if (key.equals("/DEL")) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            // A missing selection gives -1, which is clamped to 0 so the emoticon goes at the
            // start instead of failing.
            start = (start < 0 ? 0 : start);
            end = (end < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    /**
     * 贴图选择
     */
    @Override
    public void onStickerSelected(String category, String item) {
        Log.i("InputPanel", "onStickerSelected, category =" + category + ", sticker =" + item);
        // Stickers are sent only when a customization has been set; the message text is the
        // picture_message string.
        if (customization != null) {
            MsgAttachment attachment = customization.createStickerAttachment(category, item);
            IMMessage message = MessageBuilder.createCustomMessage(
                    container.sessionId, container.sessionType,
                    VarComponent.getResources().getString(R.string.picture_message), attachment
            );
            container.proxy.sendMessage(message);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are routed to an action.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Takes bits 8 to 15 of the request code: 0x0205 gives actionIndex 2 and, below, request
        // code 5 for the action stored under key 1.
        int actionIndex = (requestCode << 16) >> 24;
        if (actionIndex == 0) {
            return; // 默认的request code
        }

        BaseAction action = actions.get(actionIndex - 1);
        if (action != null) {
            // The low 8 bits are the code the action itself used.
            int realRequestCode = requestCode & 0xff;
            action.onActivityResult(realRequestCode, resultCode, data);
        }
    }

    public void cancelRecording() {
        // Always cancels, so the recording is discarded rather than sent.
        if (audioRecorder != null) {
            finishRecord(true);
        }

    }


    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // The recorder confirmed the start, which lets updateRecordState react to moves.
        recording = true;
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // A successful recording is sent straight away as an audio message to the current session.
        IMMessage message = MessageBuilder.createAudioMessage(
                container.sessionId,
                container.sessionType, audioFile, audioLength
        );
        container.proxy.sendMessage(message);
    }

    @Override
    public void onRecordFail() {
        // The failure toast is shown only after the recording had started.
        if (recording) {
            Methods.showToast(R.string.recording_init_failed, false);
        }
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        // The UI is reset first, then the recorder finishes the clip with its cancel flag set and
        // the reached limit.
        resetRecordUi();
        if (audioRecorder != null) {
            audioRecorder.handleEndRecord(true, maxTime);
        }
    }

    public void reload(Container container, SessionCustomization customization) {
        // Replaces the container used for sending and resources, then applies the new
        // customization.
        this.container = container;
        setCustomization(customization);
    }


    /**
     * 清理输入框，外部调用
     */
    public void clearInput(boolean clearText) {
        // Only clears when asked; false is a no-op, as used by initInput.
        if (clearText) {
            editText.setText("");
        }
    }

    public void setBelongsToLeadPond(boolean belongsToLeadPond) {
        this.belongsToLeadPond = belongsToLeadPond;
    }

    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
        if (customization != null) {
            // 贴图
            emoticonPickerView.setWithSticker(customization.withSticker);
        }
    }

    // 重置箭头
    public void resetArrowIcon() {
        // Points the arrow down, matching a hidden number list.
        arrowIcon.setImageDrawable(container.activity.getResources().getDrawable(R.drawable.arrow_down_vector, null));
    }

    // 设置消息操作栏显隐
    public void setOperationBarVisibility(int visibility) {
        operationBarRecycler.setVisibility(visibility);
    }

    public void updateVoiceIcon(boolean selected) {
        // Finds the first operation with action code 0, swaps its icon, refreshes only that item,
        // and shows or hides the record layout to match.
        if (selected) {
            List<OperationMode> operations = operationAdapter.getData();
            if (operations != null && operations.size() > 0) {
                for (int i=0; i<operations.size(); i++) {
                    if (operations.get(i).getAction() == 0) {
                        operations.get(i).setDrawable(container.activity.getResources().getDrawable(R.drawable.nim_message_input_voice_pressed, null));
                        operationAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            // Shown here; updateVoiceIcon(false) is the only shown path that hides it again.
            recordLayout.setVisibility(View.VISIBLE);
        } else {
            List<OperationMode> operations = operationAdapter.getData();
            if (operations != null && operations.size() > 0) {
                for (int i=0; i<operations.size(); i++) {
                    if (operations.get(i).getAction() == 0) {
                        operations.get(i).setDrawable(container.activity.getResources().getDrawable(R.drawable.nim_message_input_voice_normal, null));
                        operationAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            recordLayout.setVisibility(View.GONE);
        }
    }

    public void setSenderIdVisibility(int senderIdVisibility) {
        senderIdContainer.setVisibility(senderIdVisibility);
    }


    // 绑定控件
    private void findViews() {
        sendButton = rootView.findViewById(R.id.send_btn);

        editText = rootView.findViewById(R.id.editTextMessage);
        textCountView = rootView.findViewById(R.id.text_count_tv);

        recordLayout = rootView.findViewById(R.id.record_layout);

        recorderImage = rootView.findViewById(R.id.recorder_img);
        recorderInnerImage = rootView.findViewById(R.id.recorder_inner_img);
        //录音按钮
        recorderOuterImage = rootView.findViewById(R.id.recorder_outer_img);
        recorderTip = rootView.findViewById(R.id.recorder_tip);

        recordTimer = rootView.findViewById(R.id.timer);

        operationBarRecycler = rootView.findViewById(R.id.operation_bar_recycler);
        // The operation bar lays its actions out five per row.
        GridLayoutManager  manager = new GridLayoutManager(EstateApplication.getContext(), 5);
        operationBarRecycler.setLayoutManager(manager);
        operationAdapter = new OperationAdapter();
        operationBarRecycler.setAdapter(operationAdapter);


        // rich message
        mmsZoomLayout = rootView.findViewById(R.id.mms_zoom_layout);
        rootView.findViewById(R.id.mms_zoom_close_tv).setOnClickListener(v->{
            onZoomClose(v);
        });
        mmsZoomImage = rootView.findViewById(R.id.mms_zoom_iv);
        mmsZoomImage.setOnClickListener(v -> {
            onZoomImageClick(v);
        });

        // 发号码
        senderIdContainer = rootView.findViewById(R.id.sender_id_container);
        outboundCallNumDescribe = rootView.findViewById(R.id.tv_outbound_call_num_describe);
        outboundCallNumDefault = rootView.findViewById(R.id.tv_outbound_call_num_default);
        outboundCallTypeDefault = rootView.findViewById(R.id.tv_outbound_call_type_default);
        arrowIcon = rootView.findViewById(R.id.iv_arrow);
        numContainer = rootView.findViewById(R.id.recycler_num_container);
        numRecycler = (MaxHeightRecyclerView) rootView.findViewById(R.id.recycler_num);
        // The sender label gets its fixed text once here.
        outboundCallNumDescribe.setText(container.activity.getResources().getString(R.string.texting_number));
        senderIdContainer.setOnClickListener(v-> {
            onSenderIdToggle(v);
        });

        // 扩展面板
        emoticonPickerView = rootView.findViewById(R.id.emoticon_picker_view);
    }

    /**
     * Routes touches on the record button: press starts, move updates the drag state, release
     * sends or cancels.
     */
    static class TouchListener implements View.OnTouchListener {

        InputPanel panel;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press that ClickUtil reports as a fast click is ignored and not consumed.
                if (ClickUtil.isFastClick()) {
                    return false;
                }
                // Recording starts only for a press inside the button with both audio and
                // storage-write permission already granted.
                if (panel.isTouchInside(panel.recorderInnerImage, event)) {
                    if (PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO) &&
                            PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        panel.startRecording();
                    } else {

                        // Without permission the request is made and false is returned, so the
                        // rest of this gesture is not delivered here.
                        panel.requestPermissions();
                        return false;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                if (panel.isRecording()) {
                    // Releasing inside sends (subject to the one-second rule) and releasing
                    // outside cancels.
                    if (panel.isTouchInside(panel.recorderInnerImage, event)) {
                        panel. finishRecord(false);
                    } else {
                        panel. finishRecord(true);
                    }
                } else {
                    // Without an active recording the release still runs finishRecord(false),
                    // which resets the record UI.
                    panel. finishRecord(false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (panel.isRecording()) {
                    if (panel.isTouchInside(panel.recorderInnerImage, event)) {
                        // Back inside resets the radius to its resting value before updating the
                        // state.
                        panel.currentRadius = panel.defaultRadius;
                        panel.updateRecordState(false);
                    } else {
                        panel.updateRecordOffset(panel.recorderInnerImage, event);
                        panel.updateRecordState(true);
                    }
                }
            }
            // Consuming the event keeps the move and release events coming to this listener.
            return true;
        }
    }

    /**
     * Updates the tip text on each tick once recording has run longer than one second.
     */
    static class TickListener implements Chronometer.OnChronometerTickListener {

        InputPanel panel;

        @Override
        public void onChronometerTick(Chronometer cArg) {
            long time = SystemClock.elapsedRealtime() - cArg.getBase();
            if (panel.isRecording()) {
                //容错 可能释放了之后 计时器才结束
                if (time>1000){
                    if (!panel.holding) {
                        panel.recorderTip.setText(R.string.chat_release_to_send_tip);
                    } else {
                        panel.recorderTip.setText(R.string.chat_release_to_cancel_tip);
                    }
                }
            }
        }
    }
}
